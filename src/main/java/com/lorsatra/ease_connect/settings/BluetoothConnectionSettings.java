/*
 * Bundles the parameters for a Bluetooth link: the target device, a UUID, a timeout, a send delay
 * and an optional general listener. getConnectionType is fixed to BLUETOOTH. Every field can be
 * changed through plain setters, and none of them checks its input.
 */
package com.lorsatra.ease_connect.settings;

import android.bluetooth.BluetoothDevice;

import com.lorsatra.ease_connect.enums.EConnectionType;
import com.lorsatra.ease_connect.interfaces.IConnectionSettings;
import com.lorsatra.ease_connect.responses.GeneralResponseListener;

import java.util.UUID;

public class BluetoothConnectionSettings implements IConnectionSettings
{


    private UUID typeUuid;
    private int timeout;
    private int sendDelayMillis;
    private GeneralResponseListener generalRequestListener;
    private BluetoothDevice device;


    /**
     * Starts with timeout 3000 and send delay 0; uuid and device are stored as given, null
     * included, and the general listener stays null until it is set.
     */
    public BluetoothConnectionSettings(UUID uuid, BluetoothDevice device)
    {
        timeout = 3000;
        sendDelayMillis = 0;
        this.typeUuid = uuid;
        this.device = device;
    }


    public UUID getTypeUuid()
    {
        return typeUuid;
    }


    public void setTypeUuid(UUID typeUuid)
    {
        this.typeUuid = typeUuid;
    }


    @Override
    public int getTimeout()
    {
        return timeout;
    }


    @Override
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }


    public int getSendDelay()
    {
        return sendDelayMillis;
    }


    public void setSendDelay(int sendDelayMillis)
    {
        this.sendDelayMillis = sendDelayMillis;
    }


    @Override
    public GeneralResponseListener getGeneralResponseListener()
    {
        return generalRequestListener;
    }


    @Override
    public void setGeneralResponseListener(GeneralResponseListener generalRequestListener)
    {
        this.generalRequestListener = generalRequestListener;
    }


    /**
     * A constant that does not depend on any field value.
     */
    @Override
    public EConnectionType getConnectionType()
    {
        return EConnectionType.BLUETOOTH;
    }


    public BluetoothDevice getDevice()
    {
        return device;
    }


    public void setDevice(BluetoothDevice device)
    {
        this.device = device;
    }


}
