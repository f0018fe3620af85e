package com.dalveria.tw.view.activity

import android.content.ComponentCallbacks
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves this repository from the component's default Koin scope only when invoke runs, passing
 * the qualifier and parameters through unchanged.
 */
internal class MemberAuthInjectSharedPreferencesRepository(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition?
) : Function0<DalveriaSharedPreferencesRepository> {
    override fun invoke(): DalveriaSharedPreferencesRepository {
        return thisInject.getDefaultScope()
            .get(DalveriaSharedPreferencesRepository::class, qualifier, parameters)
    }
}
