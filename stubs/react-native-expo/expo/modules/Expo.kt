// Stand-ins for Expo's application lifecycle dispatcher, activity delegate wrapper and React host
// factory. The host, once started, creates each module that the app's own
// expo.modules.ExpoModulesPackageList names (found by that class name, as Expo does), runs its
// OnCreate, and then lets a caller do what the JS side does: call a module's functions by name and
// receive its events.
package expo.modules

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModulesProvider
import expo.modules.kotlin.modules.ModuleDefinitionData

object ApplicationLifecycleDispatcher {
  var createdApplication: Application? = null
  var lastConfiguration: Configuration? = null

  fun onApplicationCreate(application: Application) {
    createdApplication = application
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    lastConfiguration = newConfig
  }
}

class ReactActivityDelegateWrapper(
  activity: ReactActivity,
  isNewArchitectureEnabled: Boolean,
  val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
  override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost = ExpoReactHost(context)
}

class ExpoReactHost(private val context: Context) : ReactHost {
  private val modules = linkedMapOf<String, ModuleDefinitionData>()
  private val listeners = mutableListOf<(module: String, event: String, body: Map<String, Any?>?) -> Unit>()

  val moduleNames: Set<String> get() = modules.keys

  override fun start() {
    if (modules.isNotEmpty()) return
    val provider = Class.forName("expo.modules.ExpoModulesPackageList").getDeclaredConstructor().newInstance() as ModulesProvider
    for (type in provider.getModulesList()) {
      val module = type.getDeclaredConstructor().newInstance()
      lateinit var definition: ModuleDefinitionData
      module.appContext = AppContext(context) { event, body ->
        require(event in definition.events) { "Event $event is not declared by ${definition.name}" }
        listeners.forEach { it(definition.name, event, body) }
      }
      definition = module.definition()
      modules[definition.name] = definition
      definition.onCreate()
    }
  }

  override fun destroy() {
    modules.values.forEach { it.onDestroy() }
    modules.clear()
  }

  /** Calls a module's function as JS does (numbers as Double); an AsyncFunction's error stands for its rejected promise. */
  fun call(module: String, function: String, vararg args: Any?): Any? =
    modules.getValue(module).functions.getValue(function)(args.asList())

  fun addListener(listener: (module: String, event: String, body: Map<String, Any?>?) -> Unit) {
    listeners += listener
  }
}
