/*
 * Builds the fixed-size header that starts each engine packet, and advances the session's command
 * counter by one as a side effect of every call.
 */
package net.pellenix.javakgc.base.sm9.engine;

import net.pellenix.javakgc.base.utils.CryptUtils;

public class CommonHeader {
    private int version = 1;
    private int reserve = 0;

    // Builds the 16-byte common header: version, reserved byte,
    // operation (2 bytes), session id, command counter (4 bytes).
    public byte[] getHeaderInstruction(XCipherSession xSession, short operation) {
        int xPos = 0;
        int cmd_counter = xSession.getCounter();
        byte[] sessionId = xSession.getSessionID();
        // The counter is incremented and written back before the packet is filled: a session at 5
        // yields a header carrying 6 and is left at 6.
        cmd_counter += 1;

        xSession.setCounter(cmd_counter);

        byte[] XEnginePkt = new byte[XCipherConstant.XEnginePktHeadlen];

        XEnginePkt[xPos++] = (byte) version;
        XEnginePkt[xPos++] = (byte) reserve;
        // 2 bytes
        CryptUtils.htons(XEnginePkt, xPos, operation);
        xPos += 2;
        // Offsets used: version at 0, reserve at 1, operation at 2 and 3, session id from 4, then
        // the counter; an id too long for the buffer makes arraycopy throw.
        System.arraycopy(sessionId, 0, XEnginePkt, xPos, sessionId.length);
        xPos += sessionId.length;
        CryptUtils.htonl(XEnginePkt, xPos, cmd_counter);

        return XEnginePkt;
    }

}
