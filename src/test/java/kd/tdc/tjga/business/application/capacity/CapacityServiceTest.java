/*
 * Builds a small capacity dimension hierarchy and checks how CapacityService maps items to
 * dimensions and builds dimension trees. Dimensions 31→32→33 are enabled with status C. Dimension
 * 34 is disabled but has an enabled child 35, and 36 is enabled but has status A. Items 41 to 44
 * sit on 33, 31, 36 and 35.
 */
package kd.tdc.tjga.business.application.capacity;

import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.tree.TreeNode;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.common.entity.DimParamInfo;
import kd.tdc.tjga.common.entity.ItemRefParamInfo;

/**
 * A17 CapacityService: the dimension tree and the dimensions of capacity items.
 */
public class CapacityServiceTest {

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        group(31L, "01", "A", null, "1", "C");
        group(32L, "02", "B", 31L, "1", "C");
        group(33L, "00", "C", 32L, "1", "C");
        group(34L, "04", "D", null, "0", "C");
        group(35L, "05", "E", 34L, "1", "C");
        group(36L, "06", "F", null, "1", "A");
        put("hbss_capacityitem", "id", 41L, "group", ref(33L));
        put("hbss_capacityitem", "id", 42L, "group", ref(31L));
        put("hbss_capacityitem", "id", 43L, "group", ref(36L));
        put("hbss_capacityitem", "id", 44L, "group", ref(35L));
    }

    @Test
    public void itemsGetPathNameAndFirstLevelOfTheirPublishedDimension() {
        Map<Long, ItemRefParamInfo> infos = CapacityService.getDimInfoByItems(Arrays.asList(41L, 42L, 43L, 44L));

        // Item 43 has no entry because its dimension 36 has status A. Each other item gets three
        // values: the ids from the root down joined by "-", the first-level id, and a name. The
        // name joins the levels below the first with "/", or is the root's own name when the item
        // sits on the root.
        assertEquals(3, infos.size());
        assertDim(infos.get(41L).getDimParamInfo(), "31-32-33", "B/C", 31L);
        assertDim(infos.get(42L).getDimParamInfo(), "31", "A", 31L);
        assertDim(infos.get(44L).getDimParamInfo(), "34-35", "E", 34L);
        // Items 41 and 42 both reach root 31, 43 reaches none, and 44 reaches 34. So the result
        // holds 31 and 34 once each, despite the repeated 41.
        assertEquals(Arrays.asList(31L, 34L), CapacityService.getAllFirstDimIdsByItemIds(Arrays.asList(41L, 42L, 43L, 44L, 41L)));
    }

    @Test
    public void treeLeavesOutDisabledAndUnpublishedDimensionsWithTheirChildren() {
        // With these flags only 31 is a root: 34 is left out as disabled and 36 as unpublished.
        // The all-dimension tree hangs every root under a node with id "-1".
        List<TreeNode> published = CapacityService.buildTreeRoot(false, false);
        TreeNode all = CapacityService.buildAllDimTreeRoot(true, true);

        assertEquals(Arrays.asList("31"), ids(published));
        assertEquals(Arrays.asList("31", "32", "33"), published.get(0).getChildPath("33"));
        assertEquals("-1", all.getId());
        assertEquals(Arrays.asList("31", "34", "36"), ids(all.getChildren()));
        assertEquals("E", all.getTreeNode("35").getText());
        // Even with the first flag true, 35 stays out because its parent 34 is disabled.
        assertFalse(CapacityService.buildTreeRoot(true, false).stream().anyMatch(node -> node.getTreeNode("35") != null));
    }

    /**
     * A null parent stores a null parentdim, which makes the dimension a root.
     */
    private static void group(long id, String number, String name, Long parent, String enable, String status) {
        put("hbss_capacitygroup", "id", id, "number", number, "name", name, "parentdim", parent == null ? null : ref(parent),
                "enable", enable, "status", status);
    }

    private static void assertDim(DimParamInfo dim, String path, String name, long firstLevel) {
        assertEquals(path, dim.getDimPath());
        assertEquals(name, dim.getShowCapacityDimName());
        assertEquals(Long.valueOf(firstLevel), dim.getFirstLevelDimId());
    }

    private static List<String> ids(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }
}
