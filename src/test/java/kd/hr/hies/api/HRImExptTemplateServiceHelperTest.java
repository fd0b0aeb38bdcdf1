/*
 * Tests each public job of HRImExptTemplateServiceHelper, then the rules those jobs rest on: tree
 * numbering, entry lookup, copies of preset templates, fields added from the entity, order of
 * checked fields, broken data and page reuse. Each test makes templates with fresh numbers from
 * ID.genLongId so they never clash in the shared store. Queries by entity also return other tests'
 * templates, so results are narrowed by number through find. Pages are FormView objects whose
 * shown forms, sent actions and tips the assertions read back.
 */
package kd.hr.hies.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.api.dto.EntityFieldConfig;
import kd.hr.hies.api.dto.HRTemplate;
import kd.hr.hies.api.dto.RelationChildEntity;
import kd.hr.hies.api.dto.TplSimpleInfo;
import kd.hr.hies.api.dto.TplSimpleInfos;
import kd.hr.impt.business.templateConf.TemplateConfService;
import kd.hrmp.hies.entry.business.templateConf.EntryTemplateConfService;

/**
 * 导入导出模板服务测试：运行在stubs/的替身宿主上
 */
public class HRImExptTemplateServiceHelperTest {

    /**
     * This is the app id that storeApp saves; the page tests expect it as checkRightAppId and
     * appid.
     */
    private static final String APP_ID = "15NPDX/GJFOO";

    @BeforeClass
    public static void signIn() {
        // The user is set once before all tests; addTemplateStoresTemplateTreeAndRelations checks
        // it as the creator.
        RequestContext.get().setCurrUserId(7L);
    }

    // ---- one test a job ----

    @Test
    public void addTemplateStoresTemplateTreeAndRelations() {
        String number = number();
        // The fields are one head field, one hr_staffedu entry field and one field of the related
        // hr_contract.
        HRTemplate template = template(number, "IMPT", "hr_staff.number", "hr_staffedu.school", "hr_contract.signdate");
        RelationChildEntity relation = new RelationChildEntity();
        relation.setRentity("hr_contract");
        relation.setRelationrightprop("staff");
        // Only the right property is set, which shows that the left one may be left empty.
        template.setRelationChildEntities(Collections.singletonList(relation));
        OperationResult result = HRImExptTemplateServiceHelper.addTemplate(Collections.singletonList(template));
        assertTrue(result.isSuccess());
        DynamicObject stored = stored(number);
        assertEquals(result.getSuccessPkIds().get(0), stored.get("id"));
        // A newly added template is stored enabled ("1") and marked with source "external".
        assertEquals("1", stored.getString("enable"));
        assertEquals(7L, stored.getLong("creator"));
        assertEquals("external", stored.getString("source"));
        assertEquals("hr_staff", ((DynamicObject) stored.get("queryentity")).getString("id"));
        List<String> fields = fieldNumbers(stored);
        // Starting from the root row: the head row has a null fieldnumber, then come its field and
        // then the entry header with its field.
        int staff = fields.indexOf("hr_staff");
        assertEquals(Arrays.asList("hr_staff", null, "number", "hr_staffedu", "school"), fields.subList(staff, staff + 5));
        // The related entity's rows are numbered after the main entity's, not from 0 again.
        assertEquals(8, stored.getDynamicObjectCollection("tpltreeentryentity").stream().map(row -> row.getInt("seq")).distinct().count());
        // The relation given on the template is stored as a row of relationentryentity.
        DynamicObject relationRow = stored.getDynamicObjectCollection("relationentryentity").get(0);
        assertEquals("hr_contract", relationRow.getString("rentity"));
        assertEquals("staff", relationRow.getString("relationrightprop"));
    }

    @Test
    public void disableTemplateHidesTheEntityTemplates() {
        String number = add(template(number(), "IMPT", "hr_staff.number"));
        // Templates are disabled by entity number, and the result's saved ids include this one.
        OperationResult result = HRImExptTemplateServiceHelper.disableTemplate(Collections.singletonList("hr_staff"));
        assertTrue(result.getSuccessPkIds().contains(stored(number).get("id")));
        assertEquals("0", stored(number).getString("enable"));
        // A disabled template is no longer listed, so find returns null.
        assertNull(find(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff").getEntityTpls(), number));
    }

    @Test
    public void enableEntryTemplateEnablesOnlyDisabledOnes() {
        // The entry template is stored disabled, so the next query must leave it out.
        String number = storeEntryTpl("0", "hr_staffedu", "school");
        assertTrue(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffedu").getEntryTpls().stream().noneMatch(i -> number.equals(i.getNumber())));
        OperationResult result = HRImExptTemplateServiceHelper.enableEntryTemplate(Collections.singletonList(number));
        assertEquals(1, result.getSuccessPkIds().size());
        assertEquals("1", EntryTemplateConfService.getTplByNumber(number)[0].getString("enable"));
        // A second call finds nothing disabled and saves no ids.
        assertTrue(HRImExptTemplateServiceHelper.enableEntryTemplate(Collections.singletonList(number)).getSuccessPkIds().isEmpty());
        try {
            // An empty number list is refused with a KDBizException whose message names the
            // parameter.
            HRImExptTemplateServiceHelper.enableEntryTemplate(new ArrayList<>());
            fail();
        } catch (KDBizException e) {
            assertEquals("parameter[tplNumbers] is not allowed to be empty", e.getMessage());
        }
    }

    @Test
    public void checkCustomFieldJudgesCodeAndName() {
        // Both values fit, so the result is the empty string.
        assertEquals("", HRImExptTemplateServiceHelper.checkCustomField("_ext_level1", "员工级别_1"));
        // An empty code and a null name also pass.
        assertEquals("", HRImExptTemplateServiceHelper.checkCustomField("", null));
        String codeError = HRImExptTemplateServiceHelper.checkCustomField("1level", "level");
        // Only the code fails here: the message quotes it in “” marks and contains no ';'
        // separator.
        assertTrue(codeError.contains("“1level”") && !codeError.contains(";"));
        // A hyphen in the code also makes it fail.
        assertTrue(HRImExptTemplateServiceHelper.checkCustomField("le-vel", "level").contains("“le-vel”"));
        // Both fail: "级别" is not a valid code, and "级 别" has a space. The code's message comes
        // first, then ';', then the name's.
        String[] both = HRImExptTemplateServiceHelper.checkCustomField("级别", "级 别").split(";");
        assertEquals(2, both.length);
        assertTrue(both[0].contains("“级别”") && both[1].contains("“级 别”"));
    }

    @Test
    public void queryTplInfosOfOneEntityGivesCheckedFields() {
        String number = add(template(number(), "IMPT", "hr_staff.number", "hr_staff.name", "hr_staffedu.school"));
        TplSimpleInfos infos = HRImExptTemplateServiceHelper.queryTplInfos("hr_staff");
        TplSimpleInfo info = find(infos.getEntityTpls(), number);
        // The hr_staff query checks only the head fields, so school is not included.
        assertEquals(new HashSet<>(Arrays.asList("number", "name")), info.getCheckedFields());
        assertEquals("hr_staff", info.getEntityNumber());
        // Templates made by addTemplate report mode "sysgen"; entry templates report null (see
        // entryTemplateIsFoundOnlyForItsEntry).
        assertEquals("sysgen", info.getTplGenMode());
        assertEquals(number.toLowerCase(), info.getName().getLocaleValue());
        // An "entity.entry" query returns the same bill template with that entry's checked fields.
        info = find(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffedu").getEntityTpls(), number);
        assertEquals(Collections.singleton("school"), info.getCheckedFields());
        // An entry with no chosen fields still lists the template, with an empty set.
        assertTrue(find(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffwork").getEntityTpls(), number).getCheckedFields().isEmpty());
    }

    @Test
    public void queryTplInfosOfASetListsRelatedTemplates() {
        HRTemplate template = template(number(), "IMPT", "hr_staff.number", "hr_contract.signdate");
        RelationChildEntity relation = new RelationChildEntity();
        relation.setRentity("hr_contract");
        template.setRelationChildEntities(Collections.singletonList(relation));
        String number = add(template);
        // The blank entry " " is in the set, and the test expects it to cause no error.
        TplSimpleInfos infos = HRImExptTemplateServiceHelper.queryTplInfos(new HashSet<>(Arrays.asList("hr_staff", " ", "hr_contract")));
        // toMap throws on a repeated key, so this also asserts one info for each entity of the
        // template.
        Map<String, Set<String>> checked = infos.getEntityTpls().stream().filter(i -> number.equals(i.getNumber()))
            .collect(Collectors.toMap(TplSimpleInfo::getEntityNumber, TplSimpleInfo::getCheckedFields));
        assertEquals(Collections.singleton("number"), checked.get("hr_staff"));
        assertEquals(Collections.singleton("signdate"), checked.get("hr_contract"));
        // This set query returns no entry templates.
        assertTrue(infos.getEntryTpls().isEmpty());
    }

    @Test
    public void addAndDelTplFieldsChangesCheckedFields() {
        // The hr_contract field shares the name "number" with a head field; the last assertion
        // checks that they are kept apart.
        HRTemplate template = template(number(), "EXPT", "hr_staff.number", "hr_staff.name", "hr_contract.number");
        RelationChildEntity relation = new RelationChildEntity();
        relation.setRentity("hr_contract");
        template.setRelationChildEntities(Collections.singletonList(relation));
        String number = add(template);
        // A number that matches no template is skipped; the rest of the batch is still changed.
        TplSimpleInfos infos = change(number, "gender", "number");
        // An info with an unknown fresh number is put first in the list.
        infos.setEntityTpls(Arrays.asList(TplSimpleInfo.build(number(), Collections.singletonList("gender"), null), infos.getEntityTpls().get(0)));
        List<OperationResult> results = HRImExptTemplateServiceHelper.addAndDelTplFields("hr_staff", infos);
        // The unknown number produces no result, so only one comes back.
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        // name stays checked, gender is added and number is removed, giving {name, gender}.
        assertEquals(new HashSet<>(Arrays.asList("name", "gender")), find(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff").getEntityTpls(), number).getCheckedFields());
        // The related entity's field of the same name keeps its check.
        assertEquals(Collections.singleton("number"), find(HRImExptTemplateServiceHelper.queryTplInfos("hr_contract").getEntityTpls(), number).getCheckedFields());
    }

    @Test
    public void showTplOpensTheListOrTheTemplate() {
        // A fresh root page keeps this test's shown forms apart from other tests'.
        FormView view = rootView();
        storeApp("hies_home_id");
        // The caller's oprFormId "caller" must not reach the list; the list receives the entity
        // number instead.
        view.getFormShowParameter().setCustomParam("oprFormId", "caller");
        // An empty number behaves like null and opens the list; for "hr_staff.hr_staffedu" the
        // oprFormId becomes "hr_staff" (next lines).
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff.hr_staffedu", "");
        // The list is the first form shown on the root view itself.
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("bos_treelist", list.getFormId());
        assertEquals("hies_diaetplconf", list.getBillFormId());
        assertEquals("hr_staff", list.getCustomParams().get("oprFormId"));
        assertEquals(APP_ID, list.getCustomParams().get("checkRightAppId"));
        String number = add(template(number(), "IMPT", "hr_staff.number"));
        // With a number, the template opens on the app page, and pkId is the stored id as a
        // string.
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", number);
        FormShowParameter tpl = appPage(view).getShownForms().get(0);
        assertEquals("hies_diaetplconf", tpl.getFormId());
        assertEquals(stored(number).getString("id"), tpl.getCustomParams().get("pkId"));
        // An unknown number opens nothing, so the app page still has one form.
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", "NO_SUCH_TPL");
        assertEquals(1, appPage(view).getShownForms().size());
    }

    @Test
    public void showEntryTplOpensTheListOrTheTemplate() {
        FormView view = rootView();
        storeApp("hies_home_id");
        // For entry templates the list keeps the full "entity.entry" as oprFormId.
        HRImExptTemplateServiceHelper.showEntryTpl(view, "hr_staff.hr_staffedu", null);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("hies_entry_tpl", list.getBillFormId());
        assertEquals("hr_staff.hr_staffedu", list.getCustomParams().get("oprFormId"));
        String number = storeEntryTpl("1", "hr_staffedu", "school");
        // With a number, the plain entity number is enough.
        HRImExptTemplateServiceHelper.showEntryTpl(view, "hr_staff", number);
        FormShowParameter tpl = appPage(view).getShownForms().get(0);
        assertEquals("hies_entry_tpl", tpl.getFormId());
        try {
            // An empty entity number is refused even when a template number is given.
            HRImExptTemplateServiceHelper.showEntryTpl(view, "", number);
            fail();
        } catch (KDBizException e) {
            assertEquals("parameter[entityNumber] is not allowed to be empty", e.getMessage());
        }
    }

    @Test
    public void openBillShowsOnTheAppPage() {
        FormView view = rootView();
        storeApp("hies_home_id");
        FormShowParameter appParameter = new FormShowParameter();
        // The page id "hies" + root id is the one appPage() looks for.
        appParameter.setPageId("hies" + view.getFormShowParameter().getRootPageId());
        view.showForm(appParameter);
        IFormPlugin plugin = new IFormPlugin() { };
        FormView appPage = appPage(view);
        // The plugin on the app page is expected to become the close callback's plugin.
        appPage.getService(FormViewPluginProxy.class).getPlugIns().add(plugin);
        Map<String, Object> params = new HashMap<>();
        params.put("formId", "hies_diaetplconf");
        params.put("pkId", "42");
        // Called from the root view, the form shows on the app page with page id formId + root id
        // + pkId (for example "hies_diaetplconf" + root + "42"), and the root view sends the app
        // page's actions.
        HRImExptTemplateServiceHelper.openBill(APP_ID, "hies_diaetplconf", params, view);
        FormShowParameter shown = appPage.getShownForms().get(0);
        assertEquals("hies_diaetplconf" + view.getFormShowParameter().getRootPageId() + "42", shown.getPageId());
        assertEquals(APP_ID, shown.getAppId());
        assertEquals(APP_ID, shown.getCustomParams().get("appid"));
        assertEquals("_submaintab_", shown.getOpenStyle().getTargetKey());
        assertSame(plugin, shown.getCloseCallBack().getPlugin());
        assertEquals("close_menupage", shown.getCloseCallBack().getActionId());
        assertEquals(Collections.singletonList(appPage), view.getSentActions());
        // Opened from the app page itself, the form is shown there directly.
        HRImExptTemplateServiceHelper.openBill(APP_ID, "hies_entry_tpl", params, appPage);
        // Called from the app page itself, the form shows there and no actions are sent.
        assertEquals(2, appPage.getShownForms().size());
        assertTrue(appPage.getSentActions().isEmpty());
        // Without the app page, the session counts as timed out.
        FormView other = rootView();
        // A root with no app page shows nothing and gets one time-out tip.
        HRImExptTemplateServiceHelper.openBill(APP_ID, "hies_diaetplconf", params, other);
        assertTrue(other.getShownForms().isEmpty());
        assertEquals(Collections.singletonList("系统已超时，请刷新重新登录。"), other.getTips());
    }

    @Test
    public void reloadDataSendsOrReloadsThePage() {
        FormView view = rootView();
        FormShowParameter pageParameter = new FormShowParameter();
        view.showForm(pageParameter);
        // showForm gives the page its id, which is then used to fetch its view.
        IFormView page = view.getView(pageParameter.getPageId());
        // With false, the parameters are not copied to the page, but its actions are still sent.
        HRImExptTemplateServiceHelper.reloadData(view, page, Collections.singletonMap("pkId", "1"), false);
        assertTrue(page.getFormShowParameter().getCustomParams().isEmpty());
        HRImExptTemplateServiceHelper.reloadData(view, page, Collections.singletonMap("pkId", "1"), true);
        assertEquals("1", page.getFormShowParameter().getCustomParams().get("pkId"));
        // Each call sent the page's actions once.
        assertEquals(Arrays.asList(page, page), view.getSentActions());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void treeOfAHeadAndTwoEntriesIsNumberedInOrder() {
        // The fields are given mixed across the head and two entries; the expected seq values 0–9
        // count the root, head, 2 head fields, and 2 headers with 2 fields each.
        String number = add(template(number(), "IMPT", "hr_staffwork.company", "hr_staff.number", "hr_staffedu.school",
            "hr_staff.name", "hr_staffedu.degree", "hr_staffwork.position"));
        DynamicObjectCollection tree = stored(number).getDynamicObjectCollection("tpltreeentryentity");
        List<Integer> seqs = tree.stream().map(row -> row.getInt("seq")).collect(Collectors.toList());
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), seqs);
        List<String> fields = fieldNumbers(stored(number));
        // Head fields keep the order they were given in.
        assertEquals(Arrays.asList("hr_staff", null, "number", "name"), fields.subList(0, 4));
        int edu = fields.indexOf("hr_staffedu");
        int work = fields.indexOf("hr_staffwork");
        assertEquals(Arrays.asList("school", "degree"), fields.subList(edu + 1, edu + 3));
        assertEquals(Arrays.asList("company", "position"), fields.subList(work + 1, work + 3));
        // An entry header hangs under the root, its fields under the header, and head fields under
        // the head row at index 1.
        assertEquals(tree.get(0).getString("id"), tree.get(edu).getString("pid"));
        assertEquals(tree.get(edu).getString("id"), tree.get(edu + 1).getString("pid"));
        assertEquals(tree.get(1).getString("id"), tree.get(2).getString("pid"));
    }

    @Test
    public void entryTemplateIsFoundOnlyForItsEntry() {
        String number = storeEntryTpl("1", "hr_staffedu", "school");
        // An entity-only query lists no entry templates.
        assertTrue(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff").getEntryTpls().isEmpty());
        assertTrue(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffwork").getEntryTpls().stream().noneMatch(i -> number.equals(i.getNumber())));
        TplSimpleInfo info = find(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffedu").getEntryTpls(), number);
        assertEquals(Collections.singleton("school"), info.getCheckedFields());
        // Entry templates carry no generation mode.
        assertNull(info.getTplGenMode());
        // changeEntry sets the entity list to null and puts the change in the entry list; one
        // result comes back.
        List<OperationResult> results = HRImExptTemplateServiceHelper.addAndDelTplFields("hr_staff.hr_staffedu", changeEntry(number, "degree"));
        assertEquals(1, results.size());
        info = find(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffedu").getEntryTpls(), number);
        assertEquals(new HashSet<>(Arrays.asList("school", "degree")), info.getCheckedFields());
    }

    @Test
    public void presetTemplateIsCopiedAndHidden() {
        String number = add(template(number(), "IMPT", "hr_staff.number", "hr_staff.name", "hr_staffedu.school"));
        DynamicObject preset = stored(number);
        preset.set("issyspreset", true);
        // The template is marked preset and saved directly, bypassing the service.
        SaveServiceHelper.save(new DynamicObject[]{preset});
        // Changing a preset template leaves it as it was and saves a copy numbered number +
        // "_copy0001" that points back through sourcetplid.
        HRImExptTemplateServiceHelper.addAndDelTplFields("hr_staff", change(number, "gender", "name"));
        DynamicObject copy = stored(number + "_copy0001");
        assertEquals(preset.getString("id"), copy.getString("sourcetplid"));
        assertEquals(number.toLowerCase() + "_copy0001", copy.getLocaleString("name").getLocaleValue());
        assertFalse(copy.getBoolean("issyspreset"));
        // The preset's tree is unchanged.
        assertEquals(fieldNumbers(preset), fieldNumbers(stored(number)));
        List<TplSimpleInfo> infos = HRImExptTemplateServiceHelper.queryTplInfos("hr_staff").getEntityTpls();
        // The preset is hidden from queries, and the copy shows the change: name removed and
        // gender added, giving {number, gender}.
        assertNull(find(infos, number));
        assertEquals(new HashSet<>(Arrays.asList("number", "gender")), find(infos, number + "_copy0001").getCheckedFields());
        DynamicObjectCollection copyTree = copy.getDynamicObjectCollection("tpltreeentryentity");
        DynamicObjectCollection presetTree = preset.getDynamicObjectCollection("tpltreeentryentity");
        // Copied rows get new ids, and their pids point to the copy's own rows.
        assertFalse(copyTree.get(1).getString("id").equals(presetTree.get(1).getString("id")));
        assertEquals(copyTree.get(0).getString("id"), copyTree.get(1).getString("pid"));
        assertEquals(Collections.singleton("school"), find(HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffedu").getEntityTpls(), number + "_copy0001").getCheckedFields());
        // A preset entry template is copied and hidden the same way.
        String entryNumber = storeEntryTpl("1", "hr_staffedu", "school");
        // The entry template is loaded so it can be marked preset.
        DynamicObject entryPreset = EntryTemplateConfService.getTplByNumber(entryNumber)[0];
        entryPreset.set("issyspreset", true);
        SaveServiceHelper.save(new DynamicObject[]{entryPreset});
        HRImExptTemplateServiceHelper.addAndDelTplFields("hr_staff.hr_staffedu", changeEntry(entryNumber, "degree"));
        List<TplSimpleInfo> entryInfos = HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffedu").getEntryTpls();
        assertNull(find(entryInfos, entryNumber));
        assertEquals(new HashSet<>(Arrays.asList("school", "degree")), find(entryInfos, entryNumber + "_copy0001").getCheckedFields());
    }

    @Test
    public void extensionFieldsArePickedUpWithTheirBasedataFormat() {
        // An import template and an export template are built with the same fields.
        String importNumber = add(template(number(), "IMPT", "hr_staff.number", "hr_staffedu.school"));
        String exportNumber = add(template(number(), "EXPT", "hr_staff.number", "hr_staffedu.school"));
        // Adding dept also brings in entity fields the template lacked, such as gender, position
        // and the hr_staffwork entry.
        HRImExptTemplateServiceHelper.addAndDelTplFields("hr_staff", change(importNumber, "dept", null));
        HRImExptTemplateServiceHelper.addAndDelTplFields("hr_staff", change(exportNumber, "createtime", null));
        Map<String, DynamicObject> importRows = rows(stored(importNumber));
        // Basedata in an import template is matched by "number"; export uses "name" (see the check
        // of exptattr below).
        assertEquals("number", importRows.get("dept").getString("imptattr"));
        assertTrue(importRows.get("dept").getBoolean("isimport"));
        // A field brought in without being asked for is unchecked and has no format.
        assertFalse(importRows.get("gender").getBoolean("isimport"));
        assertNull(importRows.get("gender").getString("imptattr"));
        // createtime is left out of the import template, while the export template takes it and
        // checks it.
        assertFalse(importRows.containsKey("createtime"));
        assertEquals("number", importRows.get("position").getString("imptattr"));
        // The entry that the template lacked gets a new header, its id row and its fields.
        DynamicObject workHeader = importRows.get("hr_staffwork");
        // The hr_staffwork entry that was added gets a header under the root, with its
        // "hr_staffwork.id" row and its fields under the header.
        assertEquals(workHeader.getString("id"), importRows.get("hr_staffwork.id").getString("pid"));
        assertEquals(workHeader.getString("id"), importRows.get("company").getString("pid"));
        assertEquals(importRows.get("hr_staff").getString("id"), workHeader.getString("pid"));
        Map<String, DynamicObject> exportRows = rows(stored(exportNumber));
        assertEquals("name", exportRows.get("dept").getString("exptattr"));
        assertTrue(exportRows.get("createtime").getBoolean("isimport"));
        List<Integer> seqs = stored(importNumber).getDynamicObjectCollection("tpltreeentryentity").stream()
            .map(row -> row.getInt("seq")).sorted().collect(Collectors.toList());
        // After the additions, no two rows share a seq.
        assertEquals(new HashSet<>(seqs).size(), seqs.size());
    }

    @Test
    public void checkedFieldsAreSortedBeforeUncheckedOnes() {
        String number = add(template(number(), "IMPT", "hr_staff.number", "hr_staff.name", "hr_staff.gender", "hr_staffedu.school"));
        // dept is added and name is removed.
        HRImExptTemplateServiceHelper.addAndDelTplFields("hr_staff", change(number, "dept", "name"));
        DynamicObject stored = stored(number);
        // Row 1 is the head row, so this collects the head's fields in tree order.
        String headId = stored.getDynamicObjectCollection("tpltreeentryentity").get(1).getString("id");
        List<String> head = stored.getDynamicObjectCollection("tpltreeentryentity").stream()
            .filter(row -> headId.equals(row.getString("pid"))).map(row -> row.getString("fieldnumber")).collect(Collectors.toList());
        // Checked fields come first in the order they gained their check (number, gender, dept),
        // then the unchecked name.
        assertEquals(Arrays.asList("number", "gender", "dept", "name"), head);
        // The entry is not reordered: school still directly follows its header.
        assertEquals("school", fieldNumbers(stored).get(fieldNumbers(stored).indexOf("hr_staffedu") + 1));
    }

    @Test
    public void templateWithoutHeadRowIsRefused() {
        HRTemplate template = template(number(), "IMPT", "hr_nohead.number");
        // The template is built on hr_nohead, an entity used only by this test.
        template.setEntity(entity("hr_nohead"));
        DynamicObject stored = stored(add(template));
        // Removing row 1, the head row, leaves the data broken, and the query must then refuse it
        // with "oridata error".
        stored.getDynamicObjectCollection("tpltreeentryentity").remove(1);
        SaveServiceHelper.save(new DynamicObject[]{stored});
        try {
            HRImExptTemplateServiceHelper.queryTplInfos("hr_nohead");
            fail();
        } catch (KDBizException e) {
            assertEquals("oridata error", e.getMessage());
        }
    }

    @Test
    public void openingATemplateNeedsTheAppHomePage() {
        String number = add(template(number(), "IMPT", "hr_staff.number"));
        FormView view = rootView();
        // With mainformid null, the first tip says no home page is set; "missing_home_id" has no
        // form row, so the second tip says the home page does not exist.
        storeApp(null);
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", number);
        storeApp("missing_home_id");
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", number);
        assertEquals(Arrays.asList("未配置应用首页，请配置后重试。", "应用首页页面不存在。"), view.getTips());
        // Neither case opens a page.
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    public void anOpenTemplatePageIsReused() {
        String number = add(template(number(), "IMPT", "hr_staff.number"));
        FormView view = rootView();
        storeApp("hies_home_id");
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", number);
        // The second call reuses the open template page, so the root shows one hies_home form and
        // the app page shows one template.
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", number);
        assertEquals(1, view.getShownForms().size());
        assertEquals("hies_home", view.getShownForms().get(0).getFormId());
        assertEquals(1, appPage(view).getShownForms().size());
        // The template page id is the form id + root page id + template id.
        IFormView tplPage = view.getView("hies_diaetplconf" + view.getFormShowParameter().getRootPageId() + stored(number).getString("id"));
        // The first call sends the app page's actions, the second the template page's.
        assertEquals(Arrays.asList(appPage(view), tplPage), view.getSentActions());
    }

    // ---- helpers ----

    private static String number() {
        // Each call gives a new "T" number, so templates never clash across tests.
        return "T" + ID.genLongId();
    }

    /**
     * Fields are given as "parent.field"; the hr_staff entries belong to hr_staff, others to their own entity.
     */
    private static HRTemplate template(String number, String type, String... fields) {
        HRTemplate template = new HRTemplate();
        template.setNumber(number);
        template.setName(new LocaleString(number.toLowerCase()));
        template.setTmpltype(type);
        template.setEntity(entity("hr_staff"));
        List<EntityFieldConfig> configs = new ArrayList<>();
        for (String field : fields) {
            String[] parts = field.split("\\.");
            EntityFieldConfig config = new EntityFieldConfig();
            // For example, "hr_contract.signdate" gets entity hr_contract, and "hr_nohead.number"
            // gets hr_nohead.
            config.setEntityName(parts[0].startsWith("hr_staff") ? "hr_staff" : parts[0]);
            config.setParentEntityName(parts[0]);
            config.setFieldnumber(parts[1]);
            configs.add(config);
        }
        template.setEntityFieldConfigs(configs);
        return template;
    }

    private static String add(HRTemplate template) {
        // The assertion is made here, so a failed add fails the test that called it.
        assertTrue(HRImExptTemplateServiceHelper.addTemplate(Collections.singletonList(template)).isSuccess());
        return template.getNumber();
    }

    private static DynamicObject entity(String number) {
        // Only the id is set: the entity is referenced by its number.
        DynamicObject entity = new HRBaseServiceHelper("bos_entityobject").generateEmptyDynamicObject();
        entity.set("id", number);
        return entity;
    }

    /**
     * An entry template as the product's own pages store it: root, entry header and fields.
     */
    private static String storeEntryTpl(String enable, String entry, String... fields) {
        DynamicObject tpl = new HRBaseServiceHelper("hies_entry_tpl").generateEmptyDynamicObject();
        String number = number();
        tpl.set("number", number);
        tpl.set("name", new LocaleString(number.toLowerCase()));
        tpl.set("enable", enable);
        tpl.set("entity", entity("hr_staff"));
        tpl.set("entrytype", entry);
        tpl.set("tmpltype", "IMPT");
        DynamicObjectCollection tree = tpl.getDynamicObjectCollection("tpltreeentryentity");
        long rootId = ID.genLongId();
        long headerId = ID.genLongId();
        tree.add(treeRow(rootId, 0L, "hr_staff", false, 0));
        tree.add(treeRow(headerId, rootId, entry, false, 1));
        for (String field : fields) {
            // tree.size() before the add is the next seq, so the fields get 2, 3, and so on.
            tree.add(treeRow(ID.genLongId(), headerId, field, true, tree.size()));
        }
        SaveServiceHelper.save(new DynamicObject[]{tpl});
        return number;
    }

    private static DynamicObject treeRow(long id, long pid, String fieldNumber, boolean isField, int seq) {
        DynamicObject row = new DynamicObject(MetadataServiceHelper.getDataEntityType("hies_entry_tpl").getAllEntities().get("tpltreeentryentity"));
        row.set("id", id);
        row.set("pid", pid);
        row.set("fieldnumber", fieldNumber);
        row.set("childentity", "hr_staff");
        row.set("isfield", isField);
        row.set("isimport", isField);
        row.set("seq", seq);
        return row;
    }

    private static TplSimpleInfos change(String number, String add, String delete) {
        TplSimpleInfos infos = new TplSimpleInfos();
        // A null add or delete passes a null list.
        infos.setEntityTpls(Collections.singletonList(TplSimpleInfo.build(number, add == null ? null : Collections.singletonList(add),
            delete == null ? null : Collections.singletonList(delete))));
        return infos;
    }

    private static TplSimpleInfos changeEntry(String number, String add) {
        TplSimpleInfos infos = new TplSimpleInfos();
        // The entity list is null, so only entry templates are changed.
        infos.setEntityTpls(null);
        infos.setEntryTpls(Collections.singletonList(TplSimpleInfo.build(number, Collections.singletonList(add), null)));
        return infos;
    }

    private static DynamicObject stored(String number) {
        // Takes the first template with this number; if there is none, the array index throws.
        return TemplateConfService.getTplByNumber(number)[0];
    }

    private static List<String> fieldNumbers(DynamicObject tpl) {
        // Field numbers in tree order; the head row gives null.
        return tpl.getDynamicObjectCollection("tpltreeentryentity").stream().map(row -> row.getString("fieldnumber")).collect(Collectors.toList());
    }

    private static Map<String, DynamicObject> rows(DynamicObject tpl) {
        Map<String, DynamicObject> rows = new HashMap<>();
        // Rows are keyed by fieldnumber, so a later row with the same name replaces an earlier
        // one.
        tpl.getDynamicObjectCollection("tpltreeentryentity").forEach(row -> rows.put(row.getString("fieldnumber"), row));
        return rows;
    }

    private static TplSimpleInfo find(List<TplSimpleInfo> infos, String number) {
        // null when absent, which the hiding assertions use.
        return infos.stream().filter(info -> number.equals(info.getNumber())).findFirst().orElse(null);
    }

    private static FormView rootView() {
        FormShowParameter parameter = new FormShowParameter();
        // A unique root id per view gives each view its own app page id.
        parameter.setRootPageId(String.valueOf(ID.genLongId()));
        return new FormView(parameter);
    }

    private static FormView appPage(FormView view) {
        // Returns null when the app page has not been opened.
        return (FormView) view.getView("hies" + view.getFormShowParameter().getRootPageId());
    }

    private static void storeApp(String mainFormId) {
        DynamicObject home = new HRBaseServiceHelper("bos_formmeta").generateEmptyDynamicObject();
        home.set("id", "hies_home_id");
        home.set("number", "hies_home");
        DynamicObject app = new HRBaseServiceHelper("bos_devportal_bizapp").generateEmptyDynamicObject();
        app.set("id", APP_ID);
        app.set("number", "hies");
        app.set("name", new LocaleString("导入导出"));
        // Each call saves both rows under the same ids, so the latest mainformid is the one later
        // calls see.
        app.set("mainformid", mainFormId);
        SaveServiceHelper.save(new DynamicObject[]{home, app});
    }
}
