/*
 * Tests that RankStdService.viewRankStdInfo opens the rank standard page for the first promotion
 * row of an apply bill. The show helper builds a view over a bill whose row names the standard,
 * superior job, level and grade. It checks that exactly one tjga_rankstdviewinfo form opens in a
 * main new tab and returns that form's custom parameters. decode reads the Base64-encoded JSON
 * that some of those parameters carry.
 */
package kd.tdc.tjga.business.application.rankstd;

import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static kd.tdc.tjga.TjgaTestSupport.rows;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * A16 RankStdService.viewRankStdInfo: the rank standard page of the promotion's superior job.
 */
public class RankStdServiceTest {

    @Test
    public void titleUsesTheLevelOrTheGradeAsTheStandardIsBasedOn() {
        TjgaTestSupport.reset(1L);
        put("hbjm_jobhr", "id", 5001L, "name", "工程师");
        put("hbjm_joblevelhr", "id", 7101L, "name", "P5");
        put("hbjm_jobgradehr", "id", 7001L, "name", "G3");
        // basedon 20 makes the title and the encoded level-or-grade object use the level (P5,
        // 7101). basedon 10 makes them use the grade (G3, 7001).
        put("tjga_rankstandardinfo", "id", 6001L, "basedon", "20");
        put("tjga_rankstandardinfo", "id", 6002L, "basedon", "10");

        Map<String, Object> byLevel = show(6001L);
        Map<String, Object> byGrade = show(6002L);

        // The standard id is passed as the string "6001", not as a number.
        assertEquals("6001", byLevel.get("ranksStdId"));
        // The title joins the superior job name, the level or grade name and 职级标准 with hyphens.
        assertEquals("工程师-P5-职级标准", byLevel.get("showStdTitleName"));
        assertEquals(7101L, decode(byLevel.get("supJobLevelGradeDyn")).getLongValue("id"));
        assertEquals("工程师", decode(byLevel.get("supJobDyn")).get("name"));
        assertEquals("工程师-G3-职级标准", byGrade.get("showStdTitleName"));
        assertEquals(7001L, decode(byGrade.get("supJobLevelGradeDyn")).getLongValue("id"));
    }

    private static Map<String, Object> show(long rankStdId) {
        // Both the level 7101 and the grade 7001 are always on the row, so which one appears in
        // the result depends only on the standard's basedon.
        DynamicObject apply = new DynamicObject(null);
        apply.set("promoentry", rows(new Object[] {"rankstd", ref(rankStdId), "supjob", ref(5001L),
                "supjoblevel", ref(7101L), "supjobgrade", ref(7001L)}));
        // The view has no parent, and the page the service opens is collected in getShownForms.
        FormView view = new FormView(new FormShowParameter(), apply, null);
        RankStdService.viewRankStdInfo(view);
        assertEquals(1, view.getShownForms().size());
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("tjga_rankstdviewinfo", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        return shown.getCustomParams();
    }

    private static JSONObject decode(Object base64) {
        // Base64-decodes the parameter, reads the bytes as UTF-8 and parses them as a JSON object.
        return JSON.parseObject(new String(Base64.getDecoder().decode((String) base64), StandardCharsets.UTF_8));
    }
}
