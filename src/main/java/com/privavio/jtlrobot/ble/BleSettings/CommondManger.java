package com.privavio.jtlrobot.ble.BleSettings;

import com.symezo.app.bluetoothlehelper.Peripheral;
import com.symezo.app.bluetoothlehelper.PeripheralCallback;

import java.util.UUID;

/**
 * Sends the command frames to the connected robot: it is the callback of the robot's Peripheral,
 * the manager while the robot is connected and null again once it disconnects.
 */
public class CommondManger extends PeripheralCallback {

    //机器人的串口服务和指令特征值
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMOND_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private static volatile CommondManger sCommondManger;
    private final Peripheral mPeripheral;

    public CommondManger(Peripheral peripheral) {
        mPeripheral = peripheral;
    }

    public static CommondManger getCommondManger() {
        return sCommondManger;
    }

    public Peripheral getPeripheral() {
        return mPeripheral;
    }

    public void sendCommond(byte[] commond) {
        mPeripheral.write(SERVICE_UUID, COMMOND_UUID, commond, false);
    }

    @Override
    public void onConnected(Peripheral peripheral) {
        sCommondManger = this;
    }

    @Override
    public void onDisconnected(Peripheral peripheral) {
        if (sCommondManger == this) {
            sCommondManger = null;
        }
    }
}
