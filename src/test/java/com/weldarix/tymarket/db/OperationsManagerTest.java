/*
 * Checks the OperationsManager singleton against its region data and its local cart. Area lookups
 * take a parent code, or null for the top level, and each level's code extends its parent's by two
 * digits: 0103, then 010302, then 01030201. Life homes are found by province code or by area code.
 * The cart test adds, merges, zeroes and clears lines, and starts with delAllCart so that no
 * earlier state in the shared instance can leak in.
 */
package com.weldarix.tymarket.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldarix.tymarket.db.OperationsManager.Areas;
import com.weldarix.tymarket.db.OperationsManager.LifeHome;
import com.weldarix.tymarket.db.OperationsManager.LocalCartInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationsManagerTest {

    @Test
    public void areasAndLifeHomesComeFromTheRegionXml() {
        OperationsManager om = OperationsManager.getInstance();
        assertEquals("[北京市, 上海市, 广东省, 浙江省]", names(om.getAreas(null)).toString());
        assertEquals("[广州市, 深圳市]", names(om.getAreas("0103")).toString());
        assertEquals("[南山区, 福田区, 罗湖区]", names(om.getAreas("010302")).toString());
        // A leaf code such as 01030201 has no children, so the result is an empty list rather than
        // null.
        assertTrue(om.getAreas("01030201").isEmpty());
        // With true, the name runs from province down to district, each part followed by a space;
        // with false, only the last level is returned, still with its trailing space.
        assertEquals("广东省 深圳市 南山区 ", om.getAreaName("01030201", true));
        assertEquals("南山区 ", om.getAreaName("01030201", false));

        List<LifeHome> guangdong = om.getProvinceLifeHome("0103");
        assertEquals(2, guangdong.size());
        assertEquals(23.132, guangdong.get(0).latitude, 1e-9);
        assertEquals(4, om.getProvinceLifeHome("01").size());
        assertEquals("生活之家·中关村店", om.getLifeHome("0101002").get(0).homeName);
    }

    @Test
    public void cartLinesMergeByProductAndAttributesAndGoAtZero() {
        OperationsManager om = OperationsManager.getInstance();
        om.delAllCart();
        // The first two lines share a product and attribute id, so they merge into one line of 2 +
        // 3 = 5. The third line has a different attribute id and starts a second line, which gives
        // the size of 2 checked below.
        assertTrue(om.add2LocalCart(line("p1", "a1", 2)));
        assertTrue(om.add2LocalCart(line("p1", "a1", 3)));
        assertTrue(om.add2LocalCart(line("p1", "a2", 1)));

        ArrayList<LocalCartInfo> cart = om.getLocalCartInfo();
        assertEquals(2, cart.size());
        assertEquals(5, om.getLocalCartProductItemNum(line("p1", "a1", 0)));
        assertEquals(1999.0, cart.get(0).unitPrice, 0);

        // Updating a line to a sum of 0 removes it, so the count lookup afterwards answers -1
        // rather than 0.
        assertTrue(om.update4LocalCart(line("p1", "a2", 0)));
        assertEquals(-1, om.getLocalCartProductItemNum(line("p1", "a2", 0)));
        om.delAllCart();
        // An emptied cart is reported as null, not as an empty list.
        assertNull(om.getLocalCartInfo());
    }

    /**
     * LocalCartInfo is an inner class, so it is created through the OperationsManager instance.
     * Only the product id, first attribute id and sum vary; the name, type, second attribute and
     * price of 1999 stay fixed.
     */
    private static LocalCartInfo line(String productId, String attrId, int sum) {
        LocalCartInfo info = OperationsManager.getInstance().new LocalCartInfo();
        info.productId = productId;
        info.productName = "手机";
        info.type = CartCst.ProductType.PT_SINGLE;
        info.attrname1 = "颜色";
        info.attrid1 = attrId;
        info.attrname2 = "";
        info.attrid2 = "";
        info.unitPrice = 1999;
        info.sum = sum;
        return info;
    }

    private static List<String> names(List<Areas> areas) {
        List<String> names = new ArrayList<String>();
        for (Areas a : areas) {
            names.add(a.name);
        }
        return names;
    }
}
