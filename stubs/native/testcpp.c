/* Stand-in for the game engine's native library "testcpp": the native UI is not built here, so the
 * library that TormerenAppActivity loads is empty. Its part is played by whoever calls JniInterface. */
