package com.dalveria.tw

import com.dalveria.tw.log.BugFenderTree
import com.dalveria.tw.log.CrashlyticsTree
import com.dalveria.tw.log.SemaTextTree
import com.dalveria.tw.log.SentryTree
import com.dalveria.tw.repository.DalveriaSharedPreferencesRepositoryImpl
import com.dalveria.tw.repository.ServerApiRepositoryImpl
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.viewmodel.GuideContentViewModel
import com.dalveria.tw.viewmodel.MyMessageViewModel
import com.dalveria.tw.viewmodel.PictureBrowseViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @After
    fun tearDown() = stopApp()

    @Test
    fun appStartsWithTheWholeKoinGraphAndEveryLogTree() {
        assertTrue(RuntimeEnvironment.getApplication() is App)

        val koin = GlobalContext.get()
        assertTrue(koin.get<ServerApiRepository>() is ServerApiRepositoryImpl)
        assertTrue(koin.get<DalveriaSharedPreferencesRepository>() is DalveriaSharedPreferencesRepositoryImpl)
        koin.get<MyMessageViewModel>()
        koin.get<PictureBrowseViewModel>()
        koin.get<GuideContentViewModel>()

        assertEquals(
            listOf(CrashlyticsTree::class, SentryTree::class, BugFenderTree::class, SemaTextTree::class),
            Timber.forest().map { it::class }
        )
    }

    @Test
    fun anErrorFromFramesWithoutASourceFileIsLogged() {
        val error = Exception("minified").apply {
            stackTrace = Array(3) { StackTraceElement("a.b", "c", null, -1) }
        }
        Timber.e(error)
    }
}

/** Koin and Timber are process-wide; Robolectric makes a new App for each test. */
fun stopApp() {
    stopKoin()
    Timber.uprootAll()
}
