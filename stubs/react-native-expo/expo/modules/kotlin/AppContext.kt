// Stand-ins for Expo's module runtime: the app context that each module is given, and the
// interface of the app's list of modules.
package expo.modules.kotlin

import android.content.Context
import expo.modules.kotlin.modules.Module

class AppContext(val reactContext: Context?, internal val emit: (event: String, body: Map<String, Any?>?) -> Unit)

interface ModulesProvider {
  fun getModulesList(): List<Class<out Module>>
}
