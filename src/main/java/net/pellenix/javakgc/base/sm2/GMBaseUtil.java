/*
 * A static initializer runs once when the class is initialized. It prints the version of any
 * provider registered as "BC", removes that provider, and registers a new BouncyCastleProvider in
 * its place.
 */
package net.pellenix.javakgc.base.sm2;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GMBaseUtil {
    static {
        if(null!=Security.getProvider("BC")) {
            double ver=Security.getProvider("BC").getVersion();
            System.out.println("--BouncyCastle version --"+ver);
        }

        Security.removeProvider("BC");
        if(null==Security.getProvider("BC")){
            System.out.println("--BouncyCastle addProvider --");
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
