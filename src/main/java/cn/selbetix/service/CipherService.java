/*
 * Encrypts and decrypts byte arrays and whole files with a password-based DES cipher built by
 * initCipher. An encrypted file starts with a header: the 32-character MD5 hex of MD5TAG, then the
 * password encrypted under itself. The encrypted original content follows the header. isCipher
 * recognises a file by that header, and checkPassword decrypts the stored password to verify a
 * guess. fileEncrypt and fileDecrypt both route through generateFileTwo, which writes a .tmp
 * sibling and renames it over the input, so each file is changed in place.
 */
package cn.selbetix.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class CipherService {
    private final String TAG = "TestImageCipher";
    /**
     * Fixed string whose MD5 hex digest forms the marker at the start of every encrypted file;
     * changing it would stop isCipher from recognising files encrypted before the change.
     */
    private final String MD5TAG = "SELBETIX";

    private void copyStream(InputStream in, OutputStream out)
            throws Exception {
        byte[] buf = new byte[1024];
        int len = in.read(buf);

        while (len != -1) {
            out.write(buf, 0, len);
            len = in.read(buf);
        }
    }

    /**
     * 加密byte[]
     *
     * @param pwd         密钥
     * @param encryptByte 待加密byte
     * @return 加密后byte
     * @throws Exception
     */
    public byte[] byteEncrypt(String pwd, byte[] encryptByte)
            throws Exception {
        // A fresh cipher is built per call, so no cipher state is kept between calls; doFinal
        // returns the whole ciphertext padded to a multiple of the 8-byte DES block.
        Cipher cipher = initCipher(pwd, Cipher.ENCRYPT_MODE);
        return cipher.doFinal(encryptByte);
    }

    /**
     * 获得部分byte[]
     *
     * @param pwd   密钥
     * @param file  文件
     * @param count 要取的字节数
     * @return 最终byte
     * @throws Exception
     */
    public byte[] byteFileEncrypt(String pwd, File file, int count)
            throws Exception {
        // Only reads: the returned buffer holds up to count leading bytes of the file, and any
        // positions a single read does not fill stay zero.
        FileInputStream inFis = new FileInputStream(file);
        byte[] buffer = new byte[count];
        inFis.read(buffer);
        inFis.close();
        return buffer;
    }

    /**
     * 解密byte[]
     *
     * @param pwd         密钥
     * @param encryptByte 待解密byte
     * @return 解密后byte
     * @throws Exception
     */
    public byte[] byteDecrypt(String pwd, byte[] encryptByte)
            throws Exception {
        // Fails in doFinal, typically with a padding or block-size error, when the bytes were not
        // produced under the same password or are not whole 8-byte blocks.
        Cipher cipher = initCipher(pwd, Cipher.DECRYPT_MODE);
        return cipher.doFinal(encryptByte);
    }

    /**
     * 更新文件
     *
     * @param pwd         密钥
     * @param encryptFile 待加密文件
     * @throws Exception
     */
    public void fileEncrypt(String pwd, File encryptFile, File outFile)
            throws Exception {
        // Files that already carry the header are left untouched, so encrypting twice does not
        // wrap the content in a second layer.
        if (!isCipher(encryptFile)) {
            Cipher cipher = initCipher(pwd, Cipher.ENCRYPT_MODE);
            generateFileTwo(pwd, encryptFile, outFile, cipher, 0);
        }
    }

    /**
     * 产生两个文件之间数据的交换
     *
     * @param pwd         密钥
     * @param encryptFile 待加密文件
     * @param cipher      密钥类
     * @param tag         是否加密
     * @throws Exception
     */
    private void generateFileTwo(String pwd, File encryptFile, File outFile,
                                 Cipher cipher, int tag) throws Exception {
        // Recomputed on each call; these 32 ASCII hex characters are exactly what isCipher
        // compares against.
        String md5Data = this.md5(MD5TAG);
        // For decryption the header must be removed first, or the cipher stream would treat the
        // marker and stored password as ciphertext.
        if (tag != 0) {
            encryptFile = delEncriptTagToEncriptFile(pwd, encryptFile, md5Data);
        }

        CipherInputStream in = new CipherInputStream(new FileInputStream(
                encryptFile), cipher);
        String filename = encryptFile.getName();
        filename += ".tmp";
        // The temporary file is created beside the input, so the input's directory must be
        // writable.
        File newFile = new File(encryptFile.getParent() + File.separator
                + filename);
        FileOutputStream out = new FileOutputStream(newFile);
        // The header precedes all ciphertext; the encrypted password's length depends only on the
        // password length, which lets readers skip it exactly.
        if (tag == 0) {
            out.write(md5Data.getBytes());
            out.write(byteEncrypt(pwd, pwd.getBytes()));
        }
        byte[] buffer = new byte[4096];
        int len;
        // CipherInputStream transforms bytes as they are read and emits the final padded block
        // only at end of stream, so the loop must run until -1.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
        // Putting the result under the input's own name is what makes encryption and decryption
        // work in place.
        newFile.renameTo(encryptFile);
    }

    /**
     * 解包更新文件并重命名后加密文件将不存在
     *
     * @param pwd         密钥
     * @param encryptFile 解密的文件
     *                    重新命名后名称一致
     * @param outFile     暂时无用，放于此。
     * @throws Exception
     */
    public void fileDecrypt(String pwd, File encryptFile, File outFile)
            throws Exception {
        // Files without the header are left as they are, with no error.
        if (isCipher(encryptFile)) {
            // Checking first means a wrong password leaves the file unchanged instead of
            // overwriting it with undecryptable output.
            if (!checkPassword(pwd, MD5TAG, encryptFile)) {
                throw new Exception("wrong password");
            }
            Cipher cipher = initCipher(pwd, Cipher.DECRYPT_MODE);
            generateFileTwo(pwd, encryptFile, outFile, cipher, 1);
        }

    }

    /**
     * 初始化加解密类并获得密钥
     *
     * @param pwd  密码
     * @param mode 模式
     * @return 密钥类
     * @throws Exception
     */
    public Cipher initCipher(String pwd, int mode) throws Exception {
        // Key and parameters come from the password alone with a fixed salt and 1000 iterations,
        // so the same password always gives the same ciphertext for the same input; sizing the
        // stored password block relies on this.
        Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                .generateSecret(new PBEKeySpec(pwd.toCharArray()));
        PBEParameterSpec parameterSpec = new PBEParameterSpec(
                new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, 1000);
        cipher.init(mode, key, parameterSpec);
        return cipher;
    }

    /**
     * MD5加密
     *
     * @param src 待加密字符串
     * @return 加密后字符串
     * @throws Exception
     */
    public String md5(String src) throws Exception {
        // src is encoded with the platform default charset before hashing; the 16-byte digest
        // becomes 32 lowercase hex characters.
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
        byte[] results = digest.digest(src.getBytes());
        return this.toHex(results);
    }

    /**
     * byte[]转换为16进制字符串
     *
     * @param buf byte[]待转换
     * @return 16字符串
     */
    private String toHex(byte[] buf) {
        StringBuilder sBuilder = new StringBuilder();

        for (int i = 0; i < buf.length; i++) {
            // Masking after the shift drops sign extension: byte 0xAF (-81) gives hi 10 and lo 15,
            // which append 'a' then 'f'.
            int hi = ((buf[i] >> 4) & 0x0f);
            int lo = (buf[i] & 0x0f);

            sBuilder.append(hi > 9 ? (char) (hi - 10 + 'a') : (char) (hi + '0'));
            sBuilder.append(lo > 9 ? (char) (lo - 10 + 'a') : (char) (lo + '0'));
        }

        return sBuilder.toString();

    }

    /**
     * 检测是否加密
     *
     * @param file 要检测的文件
     * @return 是否是加密文件
     * @throws Exception
     */
    public boolean isCipher(File file) throws Exception {
        String md5 = md5(MD5TAG);
        // Reads exactly the header length, 32 bytes; a shorter file leaves zeros at the end of
        // data and so never matches.
        byte[] data = new byte[md5.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(data);
        in.close();
        String newMd5 = new String(data);
        return newMd5.equals(md5);
    }

    /**
     * 检测文件加密密码是否正确
     *
     * @param pwd        密码
     * @param encryptTag 密码校对字符串
     * @param file       被解密的文件
     * @return 检查结论 true:正确
     */
    public boolean checkPassword(String pwd, String encryptTag, File file) {
        // Any failure, such as a missing file or a padding error from decrypting with a wrong
        // password, is swallowed and reported as false.
        boolean tag = false;
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] md5Data = md5(encryptTag).getBytes();
            // Read only to move past the marker; the array's computed contents are overwritten and
            // not used afterwards.
            in.read(md5Data);
            // Encrypting the guess yields a buffer as long as the stored block when the lengths
            // agree, e.g. 8 bytes for a 6-character password, so the next read takes just that
            // block.
            byte[] encriptData = byteEncrypt(pwd, pwd.getBytes());
            in.read(encriptData);
            in.close();
            // Decrypting the stored block with the guess gives back the guess only if it was the
            // password used for encryption.
            String decryptedPwd = new String(byteDecrypt(pwd, encriptData));
            tag = decryptedPwd.equals(pwd);
        } catch (Exception e) {
        }
        return tag;
    }

    /**
     * 删除加密标记后文件将不存在
     *
     * @param pwd         密码
     * @param file        要去的文件
     *                    重新命名后名称一致
     * @param encryptTag  密码检测字符串
     * @throws Exception
     */
    public File delEncriptTagToEncriptFile(String pwd, File file,
                                          String encryptTag) throws Exception {
        // Copies everything after the header to a .tmp sibling and renames it over file, so the
        // returned File is the same path now holding only ciphertext.
        FileInputStream in = new FileInputStream(file);
        String filename = file.getName();
        filename += ".tmp";
        File newFile = new File(file.getParent() + File.separator + filename);
        FileOutputStream out = new FileOutputStream(newFile);
        byte[] buffer = new byte[4096];
        byte[] md5Data = md5(encryptTag).getBytes();
        byte[] pwdData = byteEncrypt(pwd, pwd.getBytes());

        // skip the tag header and the encrypted password
        in.read(md5Data);
        in.read(pwdData);

        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
        newFile.renameTo(file);
        return file;
    }
}
