/*
 * Binds each repository implementation to its interface as a Koin singleton, so every injection by
 * interface type shares one instance.
 */
package com.dalveria.tw.di

import com.dalveria.tw.repository.ServerApiRepositoryImpl
import com.dalveria.tw.repository.DalveriaSharedPreferencesRepositoryImpl
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val repositoryModule = module {
    single<ServerApiRepository> { ServerApiRepositoryImpl() }
    // Needs the Android context to have been given to Koin at startup.
    single<DalveriaSharedPreferencesRepository> { DalveriaSharedPreferencesRepositoryImpl(androidContext()) }
}
