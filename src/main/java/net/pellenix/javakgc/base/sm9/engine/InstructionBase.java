/*
 * Abstract base for instructions, holding header, operation, session and packet fields; subclasses
 * build the generic header.
 */
package net.pellenix.javakgc.base.sm9.engine;

public abstract class InstructionBase {

    public int HEADER_LENGTH;
    public CommonHeader header;
    public short operation;
    public XCipherSession xSession;
    public byte[] commonPkt;

    public abstract byte[] COMPOSE_GENERIC_HEADER(XCipherSession xSession, short operation);

}
