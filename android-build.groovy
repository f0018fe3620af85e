// Build step run by gmavenplus in generate-sources:
// 1. copies src/main/java, less build-excludes.txt, to ${builddir}/src-main (the compilers' source root);
// 2. resolves the Android libraries of the never-activated profile "android-libs", unpacks the AARs and puts
//    their classes on the class path;
// 3. runs Debian's aapt over src/main/res and the libraries' resources: R.java and resources.ap_;
// 4. relocates the Kotlin Android Extensions compiler plugin for the plain Kotlin compiler;
// 5. writes the test_config.properties that Robolectric reads.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def out = new File(project.build.directory)
out.mkdirs()

// 1. sources
def excluded = new File(base, 'build-excludes.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
def srcIn = new File(base, 'src/main/java')
def srcOut = new File(out, 'src-main')
srcOut.deleteDir()
srcIn.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = srcIn.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (rel in excluded) return
    def to = new File(srcOut, rel)
    to.parentFile.mkdirs()
    Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING)
}
def rDir = new File(out, 'generated-sources/r')
project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addCompileSourceRoot(rDir.path)

// 2. Android libraries
RepositorySystem system = session.container.lookup(RepositorySystem)
def repoSession = new DefaultRepositorySystemSession(session.repositorySession)
repoSession.dependencyGraphTransformer = null
def repos = project.remoteProjectRepositories
def pins = [:]
project.dependencyManagement.dependencies.each { pins["${it.groupId}:${it.artifactId}"] = it.version }
def managed = project.dependencyManagement.dependencies.collect {
    new Dependency(new DefaultArtifact(it.groupId, it.artifactId, 'jar', it.version), 'compile')
}
def profile = project.model.profiles.find { it.id == 'android-libs' }
def roots = profile.dependencies.collect {
    def v = it.version ?: pins["${it.groupId}:${it.artifactId}"]
    new Dependency(new DefaultArtifact(it.groupId, it.artifactId, 'jar', v), 'compile')
}
def graph = system.collectDependencies(repoSession, new CollectRequest(roots, managed, repos)).root
def versions = [:]
def walk
walk = { node ->
    node.children.each { child ->
        def a = child.artifact
        def ga = "${a.groupId}:${a.artifactId}".toString()
        def v = pins[ga] ?: a.version
        def old = versions[ga]
        if (old == null || compareVersions(v, old) > 0) versions[ga] = v
        walk(child)
    }
}
walk(graph)

def have = project.artifacts.collect { "${it.groupId}:${it.artifactId}".toString() } as Set
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
handler.language = 'java'
def added = []
def aarRes = []
def packages = []
def aarRoot = new File(out, 'aars')
def missing = []
versions.each { ga, v ->
    if (ga in have) return
    def (g, a) = ga.split(':')
    def file = null
    def ext = 'aar'
    try {
        file = system.resolveArtifact(session.repositorySession, new ArtifactRequest(new DefaultArtifact(g, a, 'aar', v), repos, null)).artifact.file
    } catch (Exception ignored) {
        ext = 'jar'
        try {
            file = system.resolveArtifact(session.repositorySession, new ArtifactRequest(new DefaultArtifact(g, a, 'jar', v), repos, null)).artifact.file
        } catch (Exception e) {
            missing << "${ga}:${v}"
            return
        }
    }
    def jars = []
    if (ext == 'jar') {
        jars << [null, file]
    } else {
        def dir = new File(aarRoot, "${g}-${a}-${v}")
        if (!new File(dir, '.unpacked').exists()) {
            dir.deleteDir()
            unzip(file, dir)
            mendResources(new File(dir, 'res'))
            new File(dir, '.unpacked').text = ''
        }
        def classes = new File(dir, 'classes.jar')
        if (classes.exists()) jars << [null, classes]
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << ["lib-${it.name - '.jar'}", it] }
        if (new File(dir, 'res').exists()) aarRes << new File(dir, 'res')
        def rTxt = new File(dir, 'R.txt')
        if (rTxt.exists() && rTxt.length() > 0) {
            def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
            packages << pkg
        }
    }
    jars.each { classifier, jar ->
        def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, 'compile', 'jar', classifier, handler)
        art.file = jar
        art.resolved = true
        added << art
    }
}
if (missing) throw new RuntimeException("Android libraries not found: ${missing}")
def all = new LinkedHashSet(project.artifacts)
all.addAll(added)
project.resolvedArtifacts = all

// 3. aapt
rDir.deleteDir()
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-J', rDir.path, '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'], '-F', new File(out, 'resources.ap_').path,
           '--min-sdk-version', '21', '--target-sdk-version', '29',
           '-S', new File(base, 'src/main/res').path]
aarRes.each { cmd += ['-S', it.path] }
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

// 4. Kotlin Android Extensions plugin, relocated from the embeddable compiler's packages
def kae = new File(out, 'kotlin-android-extensions.jar')
if (!kae.exists()) {
    def kaeIn = system.resolveArtifact(session.repositorySession, new ArtifactRequest(
            new DefaultArtifact('org.jetbrains.kotlin', 'kotlin-android-extensions', 'jar', project.properties['kotlin.version']), repos, null)).artifact.file
    relocate(kaeIn, kae)
}

// 5. Robolectric's configuration
def testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').absolutePath}\n" +
        "android_resource_apk=${new File(out, 'resources.ap_').absolutePath}\n" +
        "android_custom_package=com.dalveria.tw\n"

// ---------------------------------------------------------------------------------------------------------

static int compareVersions(String a, String b) {
    def pa = a.split(/[.\-]/), pb = b.split(/[.\-]/)
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
        def x = i < pa.length ? pa[i] : '0', y = i < pb.length ? pb[i] : '0'
        int c = (x.isInteger() && y.isInteger()) ? (x as Integer) <=> (y as Integer) : x <=> y
        if (c != 0) return c
    }
    return 0
}

static void unzip(File zip, File dir) {
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

/** What aapt v1 (framework-res of API 29) rejects in newer library resources. */
static void mendResources(File res) {
    if (!res.exists()) return
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def mended = text
        if (f.parentFile.name.startsWith('values')) {
            mended = mended.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            mended = mended.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
            mended = mended.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
            mended = mended.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
        } else {
            mended = mended.replace('"@id/', '"@+id/').replaceAll(/\s+android:lStar="[^"]*"/, '')
        }
        if (mended != text) f.setText(mended, 'UTF-8')
    }
}

static void relocate(File from, File to) {
    def remapper = new Remapper() {
        @Override
        String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }

        @Override
        Object mapValue(Object value) {
            if (value instanceof String) {
                return value.replace('org/jetbrains/kotlin/com/intellij/', 'com/intellij/')
                        .replace('org.jetbrains.kotlin.com.intellij.', 'com.intellij.')
            }
            return super.mapValue(value)
        }
    }
    new ZipFile(from).withCloseable { z ->
        new ZipOutputStream(new FileOutputStream(to)).withCloseable { zos ->
            z.entries().each { e ->
                if (e.directory) return
                byte[] bytes = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zos.putNextEntry(new ZipEntry(remapper.map(e.name - '.class') + (e.name.endsWith('.class') ? '.class' : '')))
                zos.write(bytes)
                zos.closeEntry()
            }
        }
    }
}
