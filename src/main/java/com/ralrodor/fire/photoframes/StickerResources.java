/*
 * Three fixed tables of twenty int values each, exposed as public static constants for lookup by
 * position.
 */
package com.ralrodor.fire.photoframes;

/**
 * final fixes only the array references; any caller can still reassign their elements, which would
 * change the values every other reader sees.
 */
public class StickerResources {

    /**
     * stickerSet1 and stickerSet2 hold the same twenty values in the same order, so indexing
     * either one by position gives the same result.
     */
    public static final int[] stickerSet1 = {2130837767, 2130837778,
                                            2130837780, 2130837781,
                                            2130837782, 2130837783,
                                            2130837784, 2130837785,
                                            2130837786, 2130837768,
                                            2130837769, 2130837770,
                                            2130837771, 2130837772,
                                            2130837773, 2130837774,
                                            2130837775, 2130837776,
                                            2130837777, 2130837779};


    public static final int[] stickerSet2 = {2130837767, 2130837778,
                                            2130837780, 2130837781,
                                            2130837782, 2130837783,
                                            2130837784, 2130837785,
                                            2130837786, 2130837768,
                                            2130837769, 2130837770,
                                            2130837771, 2130837772,
                                            2130837773, 2130837774,
                                            2130837775, 2130837776,
                                            2130837777, 2130837779};


    /**
     * stickerSet3 holds a different run of twenty values; as with the others, the listed order,
     * not numeric order, decides what each position returns.
     */
    public static final int[] stickerSet3 = {2130837740, 2130837751,
                                            2130837753, 2130837754,
                                            2130837755, 2130837756,
                                            2130837757, 2130837758,
                                            2130837759, 2130837741,
                                            2130837742, 2130837743,
                                            2130837744, 2130837745,
                                            2130837746, 2130837747,
                                            2130837748, 2130837749,
                                            2130837750, 2130837752};

}
