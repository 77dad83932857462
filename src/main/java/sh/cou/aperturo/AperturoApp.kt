/*
 * Runs LucideAssets.init with the application context once per process start.
 */
package sh.cou.aperturo

import android.app.Application
import sh.cou.aperturo.design.LucideAssets

class AperturoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        LucideAssets.init(this)
    }
}
