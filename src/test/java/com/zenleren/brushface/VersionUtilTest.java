package com.zenleren.brushface;

import com.zenleren.brushface.util.VersionUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VersionUtilTest extends ShopTestBase {

    @Test
    public void anEmptyVersionIsOlderAndPartsCompareAsNumbers() {
        assertTrue(VersionUtil.compareVersion("1.0", "") > 0);
        assertTrue(VersionUtil.compareVersion("", "1.0") < 0);
        assertTrue(VersionUtil.compareVersion("1.10", "1.9") > 0);
        assertTrue(VersionUtil.compareVersion("1.2.9", "1.10") < 0);
        assertTrue(VersionUtil.compareVersion("2.0.1", "2.0") > 0);
        assertEquals(0, VersionUtil.compareVersion("1.2", "1.2.0"));
    }
}
