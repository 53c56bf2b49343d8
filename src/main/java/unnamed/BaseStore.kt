package unnamed

/**
 * The app's view models are the lifecycle library's ViewModel.
 */
typealias BaseStore = androidx.lifecycle.ViewModel
