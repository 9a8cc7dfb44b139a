/*
 * Detects shakes from accelerometer readings and, when a callback is set, vibrates and then
 * notifies it. Building the object registers the listener at game rate through initSensors. Each
 * accepted event is compared with the stored last readings and time, which are shared across
 * events. stop unregisters the listener.
 */
package com.cymerio.qassistant.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class ShakeListener(private val mContext: Context) : SensorEventListener {

    private var sensorManager: SensorManager? = null
    private var vibrator: Vibrator? = null
    private var accelerometer: Sensor? = null

    private var listener: OnShakeListenerCallBack? = null

    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var lastZ: Float = 0f
    private var lastUpdateTime: Long = 0

    init {
        // Registration happens while the object is being built, so events can arrive before
        // setOnShakeListener. They still update the last readings but trigger nothing.
        initSensors()
    }

    fun initSensors() {
        sensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Without an accelerometer nothing is registered, so no shake is ever reported.
        accelerometer?.let { sensor ->
            sensorManager!!.registerListener(
                this,
                sensor,
                SensorManager.SENSOR_DELAY_GAME
            )
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        var acceleration: Double

        // 获取当前时间
        val currentTime = System.currentTimeMillis()
        // lastUpdateTime starts at 0, so the first event passes the 100 ms check and its deltas
        // are measured against the zero starting values.
        val diffTime = currentTime - lastUpdateTime

        // 减少回调次数
        if (diffTime < 100) {
            return
        }

        lastUpdateTime = currentTime

        // 获得x,y,z坐标
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]

        // 获得x,y,z的变化值
        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ

        lastX = x
        lastY = y
        lastZ = z

        // Example: deltas of 3, 4 and 0 give a change of 5; after 100 ms this scales to 5 / 100 *
        // 10000 = 500.
        acceleration = Math.sqrt(deltaX * deltaX + deltaY * deltaY + (deltaZ * deltaZ).toDouble())

        // 将手机的变化速度控制在一个适当的范围
        acceleration = acceleration / diffTime * 10000

        // At the minimum gap of 100 ms the combined change must reach 50 to trigger, and longer
        // gaps need proportionally more.
        if (acceleration >= 5000) {
            listener?.let {
                vibrate()
                it.onShake()
            }
        }

    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    interface OnShakeListenerCallBack {
        fun onShake()
    }

    /**
     * 设置回调
     */
    fun setOnShakeListener(l: OnShakeListenerCallBack?) {
        listener = l
    }

    fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Amplitude 1 is the lowest valid level for the 300 ms pulse.
            vibrator?.vibrate(VibrationEffect.createOneShot(300, 1))
        } else {
            vibrator?.vibrate(300)
        }
    }


    fun stop() {
        // Calling initSensors again registers the listener once more.
        sensorManager!!.unregisterListener(this)
    }

    companion object
}
