package com.dalveria.tw.repository.fake

import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a DalveriaSharedPreferencesRepository from Koin each time the function is invoked, not
 * once at construction.
 */
class SharedPreferencesRepositoryLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DalveriaSharedPreferencesRepository {
    override fun invoke(): DalveriaSharedPreferencesRepository {
        // A scope component resolves from its own scope, so scoped definitions are visible; any
        // other component falls back to the root scope.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        // The qualifier and parameters are passed through unchanged, and null for either means
        // none is supplied.
        return scope.get(DalveriaSharedPreferencesRepository::class, qualifier, parameters)
    }
}
