package com.dalveria.tw.view.activity

import android.content.ComponentCallbacks
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the repository from the component's Koin root scope only when invoke runs, using the
 * given qualifier and parameters.
 */
internal class MemberAuthInjectServerApiRepository(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition?
) : Function0<ServerApiRepository> {
    override fun invoke(): ServerApiRepository {
        return callbacks.getKoin()
            .get(ServerApiRepository::class, qualifier, parameters)
    }
}
