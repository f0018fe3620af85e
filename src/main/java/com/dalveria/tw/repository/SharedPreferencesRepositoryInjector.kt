package com.dalveria.tw.repository

import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves the shared preferences repository from the component's own scope,
 * or from the root scope when the component has none.
 *
 * @property component KoinComponent
 * @property qualifier Qualifier? null
 * @property parameters (() -> ParametersHolder)? null
 */
class SharedPreferencesRepositoryInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null,
) : () -> DalveriaSharedPreferencesRepository
{
    /**
     * @return DalveriaSharedPreferencesRepository
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): DalveriaSharedPreferencesRepository {
        // A component with its own scope resolves from that scope; any other component falls back
        // to the root scope.
        val scope: Scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        // This runs on every invoke, so each call resolves again. Koin's get throws when no
        // definition matches the type and qualifier.
        return scope.get(DalveriaSharedPreferencesRepository::class, qualifier, parameters)
    }
}
