package com.dalveria.tw.view.fragment

import android.content.ComponentCallbacks
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Each invocation looks up DalveriaSharedPreferencesRepository again in the component's
 * Koin root scope, with the given qualifier and parameters.
 */
internal class DalveriaSharedPreferencesRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> DalveriaSharedPreferencesRepository {
    override fun invoke(): DalveriaSharedPreferencesRepository = callbacks.getKoin().get(
        DalveriaSharedPreferencesRepository::class,
        qualifier,
        parameters,
    )
}
