package fr.calnofen.allexi.utils

import java.util.TimerTask
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Subclasses implement onTimer, which runs on the java.util.Timer background thread.
 */
abstract class Timer {
	
	companion object {
		/**
		 * A delay of INFINITE never runs. A period of INFINITE runs once.
		 */
		const val INFINITE = Int.MAX_VALUE
	}
	
	/**
	 * Serialises construction, change and cancel.
	 */
	private val _timerLock: Lock = ReentrantLock()
	private var _timer: java.util.Timer? = null
	
	constructor(delay: Int, period: Int) {
		_timer = java.util.Timer()
		_timerLock.lock()
		try {
			// Si INFINITE aucune exécution
			if(delay != INFINITE) {
				when(period) {
					INFINITE -> // On va éxécuter la tache une seule fois
						_timer!!.schedule(RemindTask(), delay.toLong())
					else -> // Sinon exécuter périodiquement à partir d'un délai
						_timer!!.schedule(RemindTask(), delay.toLong(), period.toLong())
				}
			}
		} finally {
			_timerLock.unlock()
		}
	}
	
	fun change(delay: Int, period: Int) {
		_timerLock.lock()
		try {
			// A cancelled java.util.Timer cannot schedule again, so a new one replaces it.
			_timer!!.cancel()
			_timer!!.purge()
			_timer = null
			_timer = java.util.Timer()
			if(delay != INFINITE) {
				when(period) {
					INFINITE -> // On va éxécuter la tache une seule fois
						_timer!!.schedule(RemindTask(), delay.toLong())
					else -> // Sinon exécuter périodiquement à partir d'un délai
						_timer!!.schedule(RemindTask(), delay.toLong(), period.toLong())
				}
			}
		} finally {
			_timerLock.unlock()
		}
	}
	
	fun cancel() {
		_timerLock.lock()
		try {
			// _timer stays non-null here, so change() can still be called afterwards.
			_timer!!.cancel()
			_timer!!.purge()
		} finally {
			_timerLock.unlock()
		}
	}
	
	abstract fun onTimer()
	
	internal inner class RemindTask : TimerTask() {
		override fun run() {
			onTimer()
		}
	}
}
