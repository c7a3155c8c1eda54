/*
 * Drives a firmware update over a BLE peripheral: it loads an image file into memory, parses its
 * 12-byte header, then walks the device through start, receive, validate and activate steps by
 * writing opcodes to the control-point characteristic. Progress is event-driven: the owner
 * forwards control-point notifications to otaProcessControlPointResponse and write completions to
 * onCharacteristicWrite, and each of these triggers the next step. Image bytes after a 28-byte
 * header stream to the data characteristic in chunks of at most 20 bytes, each chunk sent only
 * after the previous write completes. mBuffer, mDataBuf, mSendedFileSize and mOtaing carry state
 * between these callbacks, so otaLoadFMImageFromFile must run before otaStartDFU.
 */
package com.symezo.app.bluetoothlehelper;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Timer;
import java.util.UUID;

public class OTAClient {

    private static final String TAG = "OTAClient";

    /**
     * Request opcodes are written to the control point; 0x10 marks a response notification whose
     * second byte echoes the request opcode it answers.
     */
    public static final int OPCODE_DFU_START_DFU = 0x01;
    public static final int OPCODE_DFU_RECEIVE_FW_IMAGE = 0x02;
    public static final int OPCODE_DFU_VALIDATE_FW_IMAGE = 0x03;
    public static final int OPCODE_DFU_ACTIVE_IMAGE_RESET = 0x04;
    public static final int OPCODE_DFU_RESET_SYSTEM = 0x05;
    public static final int OPCODE_DFU_REPORT_RECEIVED_IMAGE_INFO = 0x06;
    public static final int OPCODE_DFU_PACKET_RECEIPT_NOTIFICATION_REQUEST = 0x07;
    public static final int OPCODE_DFU_RESPONSE_CODE = 0x10;
    public static final int OPCODE_DFU_PACKET_RECEIPT_NOTIFICATION = 0x11;

    /**
     * Result values arrive in the third byte of a response; the shown code tests only SUCCESS by
     * name.
     */
    public static final int ERROR_STATE_SUCCESS = 0x01;
    public static final int ERROR_STATE_OPCODE_NOT_SUPPORTED = 0x02;
    public static final int ERROR_STATE_INVALID_PARA = 0x03;
    public static final int ERROR_STATE_OPRERATION_FAILED = 0x04;
    public static final int ERROR_STATE_DATA_SIZE_EXCEEDS = 0x05;
    public static final int ERROR_STATE_CRC_ERROR = 0x06;



    /**
     * OTA interface service and its characteristics are declared for callers; this class writes
     * only to the DFU service below.
     */
    public static final UUID SERVICE_OTA_INTERFACE = UUID.fromString("0000d0ff-3c17-d293-8e48-14fe2e4da212");
    public static final UUID CHAR_OTA_ENTER = UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_OTA_BDADDR = UUID.fromString("0000ffd2-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_OTA_PATCH_VERSION = UUID.fromString("0000ffd3-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_OTA_APP_VERSION = UUID.fromString("0000ffd4-0000-1000-8000-00805f9b34fb");


    /**
     * DFU_DATA receives image chunks, and FIRMWARE_UPDATE_CHAR receives opcode requests and
     * carries the notifications that otaInit enables.
     */
    public static final UUID SERVICE_DFU = UUID.fromString("00006287-3c17-d293-8e48-14fe2e4da212");
    public static final UUID AN_DEVICE_DFU_DATA = UUID.fromString("00006387-3c17-d293-8e48-14fe2e4da212");
    public static final UUID AN_DEVICE_FIRMWARE_UPDATE_CHAR = UUID.fromString("00006487-3c17-d293-8e48-14fe2e4da212");

    private Peripheral mPeripheral;
    private Callback mCallback;

    private File mImageFile;
    private BufferedInputStream mBufferedInputStream;
    /**
     * Holds the whole image file as read from disk, including header bytes 0-27.
     */
    private byte[] mBuffer;
    /**
     * Holds the image body, which is mBuffer minus its first 28 bytes, built by startSendData.
     */
    private byte[] mDataBuf;
    private ImageHeader mImageHeader;
    private Timer mTimer;
    /**
     * Counts body bytes confirmed by successful data writes, and is also the offset of the next
     * chunk.
     */
    private int mSendedFileSize;
    /**
     * Set when the receive request is written; while it is true, a completed control-point write
     * starts streaming.
     */
    private boolean mOtaing;
    /**
     * Sets the pause in milliseconds before each next chunk; it is static, so every instance
     * shares it.
     */
    private static int mUpdateInterval=15;

    public OTAClient(Peripheral peripheral) {
        this.mPeripheral = peripheral;
    }

    public static void setUpdateInterval(int updateInterval) {
        mUpdateInterval = updateInterval;
    }

    /**
     * Notifications on the control point must be on before starting, because every response
     * arrives there.
     */
    public void otaInit(){
        Log.d(TAG, "OTA Step1: Enable Notify");
        //Enable notification
        otaSetNotifyOfControlPoint(true);
    }

    public void otaGetTargetImageInfo(){

    }

    public void otaSetNotifyOfControlPoint(final boolean enabled){
        //Set notification flag of controlpoint characteristic. Notification may be `enable` or `disable`.
        mPeripheral.setNotify(SERVICE_DFU, AN_DEVICE_FIRMWARE_UPDATE_CHAR, enabled);
    }


    /**
     * Load the entire image file into memory and parse its header
     */
    public void otaLoadFMImageFromFile(File imageFile) {
        mImageFile = imageFile;
        // Open file stream
        try {
            mBufferedInputStream = new BufferedInputStream(new FileInputStream(imageFile));
            // The buffer is sized from available() and filled by one read; the stream stays
            // referenced in mBufferedInputStream.
            mBuffer = new byte[mBufferedInputStream.available()];
            mBufferedInputStream.read(mBuffer);
            // Only the first 12 bytes form the parsed header, read little-endian: five shorts
            // (offset, signature, version, checksum, length) followed by two single bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(mBuffer, 0, 12);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            mImageHeader = new ImageHeader();
            mImageHeader.offset = byteBuffer.getShort();
            mImageHeader.signature = byteBuffer.getShort();
            mImageHeader.version = byteBuffer.getShort();
            mImageHeader.checksum = byteBuffer.getShort();
            mImageHeader.length = byteBuffer.getShort();
            mImageHeader.otaFlag = byteBuffer.get();
            mImageHeader.reserved8 = byteBuffer.get();

            Log.d(TAG, mImageHeader.offset+" "+mImageHeader.signature+" "+mImageHeader.version+" "+mImageHeader.checksum+" "+mImageHeader.length+" "+mImageHeader.otaFlag+" "+mImageHeader.reserved8);
            if(mCallback!=null){
                // The reported length is the header length times four, so a length field of 256
                // gives 1024.
                mCallback.onGetFileVersion(mImageHeader.version,mImageHeader.length*4);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void otaStartDFU(){
        if (mImageHeader == null) {
            // the image file was missing or unreadable
            if (mCallback != null) {
                mCallback.onOTAFinishedWithStatus(0);
            }
            return;
        }
        // The start request is the opcode plus the 16 bytes at file offsets 12 through 27, giving
        // 17 bytes; the file must hold at least 28 bytes.
        byte[] mode = new byte[17];

        mode[0] = OPCODE_DFU_START_DFU;
        int k=1;
        for(int i= 12; i<28; i++,k++){
            mode[k] = mBuffer[i];
            Log.d(TAG,""+(mode[k]&0xFF));
        }
        Log.d(TAG, "Start DFU");
        Log.d(TAG,Arrays.toString(mode));

        // A rejected write ends the update at once with status 0; on success, nothing happens
        // until the START_DFU response notification arrives.
        if (!mPeripheral.write(SERVICE_DFU, AN_DEVICE_FIRMWARE_UPDATE_CHAR, mode, true)) {
            if (mCallback != null) {
                mCallback.onOTAFinishedWithStatus(0);
            }
        }
    }

    public void otaPushImageToTarget() {
        // The flag is set before writing so that completion of this control-point write triggers
        // startSendData in onCharacteristicWrite.
        mOtaing = true;

        byte[] mode = new byte[7];
        mode[0] = OPCODE_DFU_RECEIVE_FW_IMAGE;
        // The signature goes low byte first, so 0x1234 becomes 0x34, 0x12; byte 3 is 0x0C and
        // bytes 4-6 stay zero.
        mode[1] = (byte) (mImageHeader.signature & 0x00FF);
        mode[2] = (byte) ((mImageHeader.signature >> 8) & 0x00FF);
        mode[3] = (byte) 0x0C;
        mPeripheral.write(SERVICE_DFU, AN_DEVICE_FIRMWARE_UPDATE_CHAR, mode, true);
    }

    public void startSendData(){
        int start = 0;
        // Image data follows the 28-byte header
        mDataBuf = new byte[mBuffer.length - 28];
        System.arraycopy(mBuffer, 28, mDataBuf, start, mBuffer.length - 28);
        // The header length times four is only logged for comparison; the amount actually sent is
        // mDataBuf.length.
        int length = mImageHeader.length * 4;
        Log.d(TAG, "data len: " + length + " buffer len: " + mDataBuf.length);
        // Resetting the offset restarts streaming from the first body byte.
        mSendedFileSize = 0;
        Log.d(TAG, Arrays.toString(mDataBuf));
        sendData();
    }

    public void sendData() {
        int length;
        // Every chunk is 20 bytes except the last: for a 45-byte body, offsets 0, 20 and 40 give
        // chunks of 20, 20 and 5 bytes.
        if (mSendedFileSize + 20 > mDataBuf.length) {
            length = mDataBuf.length - mSendedFileSize;
        } else {
            length = 20;
        }
        byte[] data = new byte[length];
        System.arraycopy(mDataBuf, mSendedFileSize, data, 0, length);
        Log.d(TAG, "send:" + Arrays.toString(data));
        // The next chunk is not sent here; onCharacteristicWrite sends it when this write
        // completes.
        mPeripheral.write(SERVICE_DFU, AN_DEVICE_DFU_DATA, data, false);
        // A non-success peripheral state clears mOtaing and cancels mTimer if one is set.
        if(mPeripheral.getState() != BluetoothGatt.GATT_SUCCESS){
            if (mTimer != null) {
                mTimer.cancel();
            }
            mOtaing = false;
        }
    }

    public void otaValidFW() {
        byte[] mode = new byte[3];
        mode[0] = OPCODE_DFU_VALIDATE_FW_IMAGE;
        // Uses the same low-byte-first signature encoding as the receive request.
        mode[1] = (byte) (mImageHeader.signature & 0x00FF);
        mode[2] = (byte) ((mImageHeader.signature >> 8) & 0x00FF);
        mPeripheral.write(SERVICE_DFU, AN_DEVICE_FIRMWARE_UPDATE_CHAR, mode, true);
    }

    public void otaActiveAndReset() {
        byte[] mode = new byte[1];
        mode[0] = OPCODE_DFU_ACTIVE_IMAGE_RESET;
        mPeripheral.write(SERVICE_DFU, AN_DEVICE_FIRMWARE_UPDATE_CHAR, mode, true);
    }

    public void otaImmediatelyReset(){
        byte[] mode = new byte[1];
        mode[0] = OPCODE_DFU_RESET_SYSTEM;
        mPeripheral.write(SERVICE_DFU, AN_DEVICE_FIRMWARE_UPDATE_CHAR, mode, true);
    }


    public void otaProcessControlPointResponse(byte[] buf) {
        // Buffers shorter than three bytes leave every field zero, so they match no branch and are
        // ignored.
        ResponseHeader responseHeader = new ResponseHeader(buf);
        // Only 0x10 responses are acted on; REPORT_RECEIVED_IMAGE_INFO replies and non-success
        // START_DFU replies cause no action.
        if (responseHeader.opcode == OPCODE_DFU_RESPONSE_CODE && responseHeader.reqOpcode != OPCODE_DFU_REPORT_RECEIVED_IMAGE_INFO) {
            if (responseHeader.reqOpcode == OPCODE_DFU_START_DFU) {
                if (responseHeader.rspValue == ERROR_STATE_SUCCESS) {
                    Log.d(TAG, "OTA Step5: otaPushImageToTarget");
                    //Start receiving image firmware
                    otaPushImageToTarget();
                }
            } else if (responseHeader.reqOpcode == OPCODE_DFU_VALIDATE_FW_IMAGE) {
                if (responseHeader.rspValue == ERROR_STATE_SUCCESS) {
                    Log.d(TAG, "OTA Step7: otaActiveAndReset");
                    if(mCallback!=null) {
                        mCallback.onOTAFinishedWithStatus(responseHeader.rspValue);
                        otaActiveAndReset();
                    }
                }
                else{
                    // A failed validation reports its code and then sends the reset opcode instead
                    // of the activate opcode.
                    Log.e(TAG, "OTA otaValidFW fail code: " + responseHeader.rspValue);
                    if(mCallback!=null) {
                        mCallback.onOTAFinishedWithStatus(responseHeader.rspValue);
                    }
                    otaImmediatelyReset();
                }
            }
        }
    }

    public void onCharacteristicWrite(Peripheral peripheral, BluetoothGattCharacteristic gattCharacteristic, int status) {
        if(gattCharacteristic.getUuid().equals(AN_DEVICE_DFU_DATA)){
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Progress counts the characteristic's current value length; on a failed write the
                // offset stays unchanged, so the next sendData resends the same chunk.
                mSendedFileSize += gattCharacteristic.getValue().length;
                Log.e(TAG, "write: " + mSendedFileSize + " total: " + mDataBuf.length);

                if(mCallback!=null){
                    mCallback.onSendAUnit(mSendedFileSize,mDataBuf.length);
                }
            }

            // Once every body byte is confirmed, the counter resets and validation is requested
            // after a 500 ms pause.
            if (mSendedFileSize >= mDataBuf.length) {
                mOtaing = false;
                mSendedFileSize = 0;

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                otaValidFW();
            } else {
                try {
                    // Sleeping here blocks the thread that delivered the write callback for
                    // mUpdateInterval ms before the next chunk goes out.
                    Thread.sleep(mUpdateInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                sendData();
            }
        }else if(gattCharacteristic.getUuid().equals(AN_DEVICE_FIRMWARE_UPDATE_CHAR)){

            if(mOtaing){
                //如果正处于OTA状态，开始推送目标文件
                startSendData();
            }

        }
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }


    public interface Callback{
        void onSendAUnit(int transLength,int totalLength);
        void onOTAFinishedWithStatus(int status);
        void onGetFileVersion(short fileVersion, int fileLength);
        void onReadFWVersion(short fileVersion);
    }

    public boolean isOtaing() {
        return mOtaing;
    }

    public void setOtaing(boolean otaing) {
        mOtaing = otaing;
    }

    /**
     * Notification layout is three bytes: the response opcode, the request opcode it answers, and
     * the result value.
     */
    public static class ResponseHeader{
        byte opcode;
        byte reqOpcode;
        byte rspValue;

        public ResponseHeader(byte[] buf){
            if(buf.length >= 3) {
                this.opcode = buf[0];
                this.reqOpcode = buf[1];
                this.rspValue = buf[2];
            }
        }
    }

    /**
     * Fields follow file order within bytes 0-11: offset at 0, signature at 2, version at 4,
     * checksum at 6, length at 8, otaFlag at 10 and reserved8 at 11.
     */
    public static class ImageHeader {
        public short offset;
        public short signature;
        public short version;
        public short checksum;
        public short length;
        public byte otaFlag;
        public byte reserved8;
    }

}
