// Stand-in for Expo's module DSL: a module's definition (Name, Events, OnCreate, OnDestroy,
// Function, AsyncFunction) is read into plain data that the React host calls as the JS side does.
// Arguments are cast to the declared types; an AsyncFunction runs on the calling thread.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) = appContext.emit(name, body)
}

class ModuleDefinitionData(
  val name: String,
  val events: List<String>,
  val onCreate: () -> Unit,
  val onDestroy: () -> Unit,
  val functions: Map<String, (List<Any?>) -> Any?>,
)

class ModuleDefinitionBuilder {
  @PublishedApi internal val functions = mutableMapOf<String, (List<Any?>) -> Any?>()
  private var name = ""
  private val events = mutableListOf<String>()
  private var onCreate = {}
  private var onDestroy = {}

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  inline fun <R, reified P0> Function(name: String, crossinline body: (P0) -> R) {
    functions[name] = { a -> body(a[0] as P0) }
  }

  inline fun <R, reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, reified P6> Function(
    name: String,
    crossinline body: (P0, P1, P2, P3, P4, P5, P6) -> R,
  ) {
    functions[name] = { a -> body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3, a[4] as P4, a[5] as P5, a[6] as P6) }
  }

  inline fun <R, reified P0, reified P1, reified P2, reified P3> AsyncFunction(name: String, crossinline body: (P0, P1, P2, P3) -> R) {
    functions[name] = { a -> body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3) }
  }

  fun build() = ModuleDefinitionData(name, events, onCreate, onDestroy, functions)
}

inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
