/* Stand-in for the Cocos2d-x Lua engine's native library (libcocos2dlua.so), which SanGuoGame
 * loads at class load. It holds no code: the engine is not rebuilt, only loaded. */
