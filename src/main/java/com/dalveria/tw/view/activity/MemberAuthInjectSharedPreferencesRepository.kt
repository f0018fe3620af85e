package com.dalveria.tw.view.activity

import android.content.ComponentCallbacks
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves this repository from the component's Koin root scope only when invoke runs, passing
 * the qualifier and parameters through unchanged.
 */
internal class MemberAuthInjectSharedPreferencesRepository(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition?
) : Function0<DalveriaSharedPreferencesRepository> {
    override fun invoke(): DalveriaSharedPreferencesRepository {
        return callbacks.getKoin()
            .get(DalveriaSharedPreferencesRepository::class, qualifier, parameters)
    }
}
