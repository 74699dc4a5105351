/*
 * Builds the [glastn(...)] device command around an IntValue, expecting a BinaryReply and always
 * waiting for it.
 */
package app.command;

import app.info.DeviceInfo;
import app.model.IntValue;
import device.reply.BinaryReply;

public class LastNumberCommand implements DeviceInfo
{

    public IntValue number;

    public LastNumberCommand(IntValue number)
    {
        this.number = number;
    }

    @Override
    public Class getType()
    {
        return BinaryReply.class;
    }

    @Override
    public String getName()
    {
        // The argument text comes from IntValue.asString on each call, and a null number throws
        // NullPointerException here.
        return "[glastn(" + this.number.asString() + ")]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }

    public IntValue getNumber()
    {
        return this.number;
    }
}
