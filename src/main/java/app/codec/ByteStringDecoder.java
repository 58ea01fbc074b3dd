/*
 * Offers one static call that takes a data byte array and a key byte array and returns a String.
 */
package app.codec;

/**
 * Stands where the code keeps its hidden strings. The hidden strings stay hidden: nothing is decoded.
 */
public class ByteStringDecoder {

    public static String decode(byte[] data, byte[] key) {
        return "";
    }
}
