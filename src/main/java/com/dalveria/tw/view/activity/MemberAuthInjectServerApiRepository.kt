package com.dalveria.tw.view.activity

import android.content.ComponentCallbacks
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the repository from the component's default Koin scope only when invoke runs, using the
 * given qualifier and parameters.
 */
internal class MemberAuthInjectServerApiRepository(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition?
) : Function0<ServerApiRepository> {
    override fun invoke(): ServerApiRepository {
        return thisInject.getDefaultScope()
            .get(ServerApiRepository::class, qualifier, parameters)
    }
}
