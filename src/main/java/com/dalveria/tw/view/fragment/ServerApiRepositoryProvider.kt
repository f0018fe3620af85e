package com.dalveria.tw.view.fragment

import android.content.ComponentCallbacks
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Each invocation looks up ServerApiRepository again in the component's Koin root scope, passing the
 * qualifier and parameters through.
 */
internal class ServerApiRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ServerApiRepository {
    override fun invoke(): ServerApiRepository = callbacks.getKoin().get(
        ServerApiRepository::class,
        qualifier,
        parameters,
    )
}
