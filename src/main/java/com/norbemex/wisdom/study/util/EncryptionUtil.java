/*
 * Turns bytes into lowercase hex and back, encrypts and decrypts strings with DES in CBC mode with
 * PKCS5 padding, and scrambles files into chunk files. encryptString returns raw bytes;
 * bytesToString turns them into the hex text that decryptString takes back through stringToBytes.
 * encrypt copies a file into randomly sized chunk files in one folder, masking the first 40 bytes
 * of each with XOR, and returns their paths in order. deciphering takes that list in the same
 * order and rebuilds the file.
 */
package com.norbemex.wisdom.study.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加解密
 */
public class EncryptionUtil {
	/**
	 * The same bytes serve as both DES key and CBC IV in both string methods, so the two must stay
	 * paired. A DES IV must be exactly 8 bytes, so changing this to another length makes cipher
	 * setup throw.
	 */
	private  static final String key="CHANGEME";
	/**
	 * 根据16进制字符串,返回byte[]
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] stringToBytes(String str) {
		// Two hex characters give one byte, so an odd-length input silently drops its last
		// character.
		byte[] result = new byte[str.length() / 2];

		for (int i = 0; i < result.length; i++) {
			// Example: "ff" parses to 255, and the byte cast gives -1; a non-hex pair throws
			// NumberFormatException.
			int top = Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
			byte b = (byte) top;
			result[i] = b;
		}

		return result;
	}

	/**
	 * 根据byte[] 转换成16进制字符串
	 * 
	 * @param b
	 * @return
	 */
	public static String bytesToString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF keeps negative bytes from sign-extending: -1 becomes "ff", not
			// "ffffffff".
			String hex = Integer.toHexString(b[i] & 0xFF);
			// Pads single digits so every byte takes two characters, e.g. 10 gives "0a", which
			// keeps the output readable by stringToBytes.
			if (hex.length() < 2) {
				hex = "0" + hex;
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * 使用DES解密16进制字符串内容
	 * 
	 * 借助stringToBytes()
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public static String decryptString(String str) throws Exception {
		// 将16进制字符串转换成 byte[]
		byte[] datas = stringToBytes(str);
		// 初始化解密器
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// 设置解密密钥和算法
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		// 生成密钥工厂，用这个将DESKeySpec转换成SecretKey
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 生成密钥
		SecretKey secretKey = keyFactory.generateSecret(keySpec);
		// 设置向量
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		// 初始化解密器
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

		// 开始解密
		byte[] byteResult = cipher.doFinal(datas);

		// 使用UTF-8转码
		return new String(byteResult, "UTF-8");
	}

	/**
	 * 使用DES加密字符串
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptString(String str) throws Exception {
		// 初始化加密器
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// 设置加密密钥和算法
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		// 生成密钥工厂，用这个将DESKeySpec转换成SecretKey
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 生成密钥
		SecretKey secretKey = keyFactory.generateSecret(keySpec);

		// 设置向量
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		// 初始化加密器
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

		// 原数据加密
		return cipher.doFinal(str.getBytes("UTF-8"));
	}
	
	/**
     * 文件加密
     * @param sorceFilePath     需要加密的文件的路径(全名)
     * @param dirPath    目标文件夹路径，不存在则创建
     * @return 加密之后的文件路径
     */
    public static ArrayList<String> encrypt(String sorceFilePath, String dirPath) {
    	// Errors are only printed, so on failure the list holds just the chunks written so far.
    	ArrayList<String> retFilePathList = new ArrayList<String>();
        try {
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File fRaw = new File(sorceFilePath);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fRaw));
             
            long nRawFileLength = fRaw.length();
            byte[] buffer = new byte[8192];
            int nWirteCount = 0;
            int nfilelenth = 0;
            BufferedOutputStream bo = null;
            while ((nWirteCount = bis.read(buffer)) != -1) {
                // The name is joined by plain concatenation, so dirPath needs a trailing
                // separator. A new name is drawn on every read but used only when a chunk opens.
                String fileName = dirPath + UUID.randomUUID().toString() + ".cache";
                File fCache = new File(fileName);
                // A new chunk opens only when the byte budget has run out, so chunks end on whole
                // reads and can overrun it. Example: a 200000-byte file gives bounds 10000 and
                // 30000; with a 15000 budget, two 8192-byte reads leave -1384, so the chunk holds
                // 16384 bytes.
                if (nfilelenth <= 0) {
                	// 每个分片的长度为原文件长度的1/20到3/20之间的随机值
                	int begin= (int)(nRawFileLength/20* 3);
                	int end= (int)(nRawFileLength/20*1);
                	 nfilelenth=RandomUtil.getNextInt(end, begin);
                	 if (bo != null) {
                		 bo.close();
                	 }
                	 bo = new BufferedOutputStream(new FileOutputStream(fCache));
                	 // 每个分片的前40个字节做异或处理
                	 for (int i = 0; i < 40; i++) {
                     	// Only the first read of each chunk is masked. XOR with the same value
                     	// undoes itself, so deciphering applies it again.
                     	buffer[i] ^= 23;
     				}
                	// List order is chunk order, which deciphering needs to rebuild the file.
                	retFilePathList.add(fileName);
                }
                bo.write(buffer, 0, nWirteCount);
                nfilelenth=nfilelenth-nWirteCount;
                bo.flush();
            }
            if (bo != null) {
                bo.flush();
                bo.close();
            }
            if (bis != null) {
                bis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retFilePathList;
    }
     
    /**
     * 文件解密
     * @param paths    加密后的分片文件路径
     * @param f    解密后的目标文件
     * @return 目标文件的绝对路径
     */
    public static String deciphering(List<String> paths,File f) {
        File dirFile = f.getParentFile();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        try {
        	 
            BufferedInputStream bi;
             
            // Opening the target truncates any existing file before the chunks are appended.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            String path;
            for (int i = 0; i < paths.size(); i++) {
                 
                path = paths.get(i);
                File cache = new File(path);
                bi = new BufferedInputStream(new FileInputStream(cache));
                 
                int nReadLength;
                byte[] buffer = new byte[8192];
                
                // Unmasks only the start of each chunk's first read, matching encrypt, which masks
                // only the first write of a chunk.
                if ((nReadLength = bi.read(buffer)) > 0) {
                	 for (int j = 0; j < Math.min(40, nReadLength); j++) {
                         buffer[j] ^= 23;
     				}
                }
                bos.write(buffer, 0, nReadLength);
                bos.flush();
                // The rest of each chunk is copied unchanged.
                while ((nReadLength = bi.read(buffer)) != -1) {
                    bos.write(buffer, 0, nReadLength);
                    bos.flush();
                }
                bi.close();
            }
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned whether or not every chunk was copied, since failures only print a stack trace.
        return f.getAbsolutePath();
    }

}
