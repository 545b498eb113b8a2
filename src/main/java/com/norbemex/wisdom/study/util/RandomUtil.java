package com.norbemex.wisdom.study.util;

import java.util.Random;

/**
 * 随机工具类
 */
public class RandomUtil {
    private static Random random = new Random();
    
    /**
     * 功能描述：生成随机数[0, max)
     * @param max 最大值
     * @return 随机数
     */
    public static int getNextInt(int max) {
        return random.nextInt(max);       
    }
    
    /**
     * 功能描述：生成随机数[min, max)
     * @param min 最小值
     * @param max 最大值
     * @return 随机数
     */
    public static int getNextInt(int min, int max) {
        // Values below min are thrown away and redrawn, so the result is in [min, max). If min >=
        // max this never ends, and max <= 0 throws.
        int nRan = random.nextInt(max);
        
        while (nRan < min) {
            nRan = random.nextInt(max);
        }
        
        return nRan;
    }
    
    /**
     * 功能描述：生成随机数[0.0, max)
     * @param max 最大值
     * @return 随机数
     */
    public static float getNextFloat(float max) {
        return random.nextFloat() * max;       
    }
    
    /**
     * 功能描述：生成随机数[min, max)
     * @param min 最小值
     * @param max 最大值
     * @return 随机数
     */
    public static float getNextFloat(float min, float max) {
        // Redraws until the value is at least min; if min >= max this loop never ends.
        float ran = random.nextFloat() * max;
        
        while (ran < min) {
            ran = random.nextFloat() * max;
        }
        
        return ran;
    }
}
