/*
 * Declares the native KSL library's Java interface: static native methods plus named integer
 * constants for ciphers, status codes, open modes and seek origins. KSLOpenFile takes a
 * one-element int array for the handle, and the read, write, position, sync and info calls take
 * that handle as an int up to KSLClose. Lengths, positions and output sizes travel in one-element
 * arrays beside each method's int return value. KSLInit and KSLFinish both take a context object.
 */
package com.lanretix.android.welsavio;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class KSLJava {
    /**
     * Cipher selectors for the cipher argument of KSLOpenFile and KSLMemoryEncrypt; 0 picks the
     * default.
     */
    public static final int KSL_CIPHER_AES = 1;
    public static final int KSL_CIPHER_DEFAULT = 0;
    public static final int KSL_CIPHER_KC2 = 2;
    /**
     * Status codes: KSL_OK is 0, and each error has its own value from 1 to 33.
     */
    public static final int KSL_ERR = 1;
    public static final int KSL_ERR_BAD_ENVIRONMENT0 = 30;
    public static final int KSL_ERR_BAD_ENVIRONMENT1 = 31;
    public static final int KSL_ERR_BAD_ENVIRONMENT2 = 32;
    public static final int KSL_ERR_BAD_ENVIRONMENT3 = 33;
    public static final int KSL_ERR_BROKEN_FILE = 18;
    public static final int KSL_ERR_CANT_DECRYPT = 5;
    public static final int KSL_ERR_CANT_INITIALIZE = 7;
    public static final int KSL_ERR_DEVICE_IO = 11;
    public static final int KSL_ERR_FILE_EXISTS = 9;
    public static final int KSL_ERR_FILE_TOO_BIG = 13;
    public static final int KSL_ERR_INTERNAL = 16;
    public static final int KSL_ERR_INTR = 12;
    public static final int KSL_ERR_INVALID_ARGUMENT = 3;
    public static final int KSL_ERR_INVALID_ARGUMENT2 = 15;
    public static final int KSL_ERR_INVALID_HANDLE = 28;
    public static final int KSL_ERR_JNI = 17;
    public static final int KSL_ERR_KSF_HEADER = 6;
    public static final int KSL_ERR_NOT_INITIALIZED = 2;
    public static final int KSL_ERR_NO_ACCESS = 10;
    public static final int KSL_ERR_NO_ENTRY = 8;
    public static final int KSL_ERR_NO_MEMORY = 4;
    public static final int KSL_ERR_NO_SECURITY_INFO = 19;
    public static final int KSL_ERR_NO_SPACE = 14;
    public static final int KSL_ERR_SECSYS0 = 20;
    public static final int KSL_ERR_SECSYS1 = 21;
    public static final int KSL_ERR_SECSYS2 = 22;
    public static final int KSL_ERR_SECSYS3 = 23;
    public static final int KSL_ERR_SECSYS4 = 24;
    public static final int KSL_ERR_SECSYS5 = 25;
    public static final int KSL_ERR_SECSYS6 = 26;
    public static final int KSL_ERR_SECSYS7 = 27;
    public static final int KSL_ERR_TOO_MANY_OPEN_FILES = 29;
    /**
     * Open modes for the flags argument of KSLOpenFile; the values run from 0 to 4, so 3 equals
     * 1|2 and the modes can't be combined as bit flags.
     */
    public static final int KSL_FLAGS_CREATE_NEW = 3;
    public static final int KSL_FLAGS_OPEN_ALWAYS = 2;
    public static final int KSL_FLAGS_OPEN_EXISTING = 1;
    public static final int KSL_FLAGS_READ = 0;
    public static final int KSL_FLAGS_TRUNCATE_ALWAYS = 4;
    public static final int KSL_OK = 0;
    /**
     * Seek origins for KSLSetPos, numbered like C's SEEK_SET 0, SEEK_CUR 1 and SEEK_END 2.
     */
    public static final int KSL_SEEK_CUR = 1;
    public static final int KSL_SEEK_END = 2;
    public static final int KSL_SEEK_SET = 0;
    static ByteArrayInputStream bais;
    static Certificate cert;
    static CertificateFactory cf;
    static Key key;
    static PackageInfo pi;
    static PackageManager pm;
    static Signature sig;
    static TelephonyManager tm;
    static WifiInfo wi;
    static WifiManager wm;

    public static native int KSLClose(int handle);

    public static native int KSLCreateGeneCard(byte[] input, byte[] output, int[] outputLength);

    public static native int KSLFinish(Object context);

    public static native int KSLFsync(int handle);

    public static native int KSLGetFileInfo(int handle, KSLFileInfo fileInfo);

    public static native int KSLGetLibInfo(KSLLibInfo libInfo);

    public static native int KSLGetPos(int handle, long[] position);

    public static native int KSLInit(Object context);

    /**
     * Decrypt and encrypt work on byte arrays in memory; only encryption takes a cipher choice.
     */
    public static native int KSLMemoryDecrypt(byte[] input, byte[] output, int[] outputLength);

    public static native int KSLMemoryEncrypt(byte[] input, byte[] output, int[] outputLength, int cipher);

    public static native int KSLOpenFile(String path, int flags, int[] handle, int cipher);

    /**
     * Each read and write comes in four forms: at the current position or at an explicit position,
     * and with or without the Plain suffix; all four take the handle and a one-element length
     * array.
     */
    public static native int KSLPosRead(int handle, byte[] buffer, long position, int[] length);

    public static native int KSLPosReadPlain(int handle, byte[] buffer, long position, int[] length);

    public static native int KSLPosWrite(int handle, byte[] buffer, long position, int[] length);

    public static native int KSLPosWritePlain(int handle, byte[] buffer, long position, int[] length);

    public static native int KSLRead(int handle, byte[] buffer, int[] length);

    public static native int KSLReadPlain(int handle, byte[] buffer, int[] length);

    /**
     * offset is a long, counted from the origin given by whence.
     */
    public static native int KSLSetPos(int handle, long offset, int whence);

    public static native int KSLWrite(int handle, byte[] buffer, int[] length);

    public static native int KSLWritePlain(int handle, byte[] buffer, int[] length);

    static {
        // Loads the native library when the class first initializes, before any native method can
        // run; a missing library raises UnsatisfiedLinkError here, and later use of the class then
        // fails with NoClassDefFoundError.
        System.loadLibrary("0x000029-KSL-0x01-01");
    }
}
