package com.fenrelio.speedx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectPoolTest {

    @Test
    public void keepsAcquisitionOrderAndReusesReleasedObjects() {
        ObjectPool pool = new ObjectPool(StringBuilder.class, 4);
        Object a = pool.acquire(), b = pool.acquire(), c = pool.acquire();
        assertSame(b, pool.getInUse(1));

        pool.releaseAt(0);
        assertEquals(2, pool.size());
        assertSame(b, pool.getInUse(0));
        assertSame(c, pool.getInUse(1));

        assertSame(a, pool.acquire());
        assertSame(a, pool.getInUse(2));
        pool.releaseAt(2);
        pool.releaseAt(1);
        pool.releaseAt(0);
        assertTrue(pool.noneInUse());
    }
}
