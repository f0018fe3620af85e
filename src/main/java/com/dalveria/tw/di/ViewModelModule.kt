/*
 * Declares Koin view model factories in activity and fragment modules; each get() resolves one
 * constructor argument by type from other registered definitions.
 */
package com.dalveria.tw.di

import com.dalveria.tw.viewmodel.GuideContentViewModel
import com.dalveria.tw.viewmodel.MyMessageViewModel
import com.dalveria.tw.viewmodel.PictureBrowseViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val activityViewModelModule = module {
    viewModel { MyMessageViewModel(get(), get()) }
    viewModel { PictureBrowseViewModel(get()) }
}

val fragmentViewModelModule = module {
    viewModel { GuideContentViewModel(get()) }
}
