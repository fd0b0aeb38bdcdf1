/*
 * Example: plays the host platform (the stand-in in stubs/) and runs every job of
 * HRImExptTemplateServiceHelper once, printing what each returns and what the page showed.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.id.ID;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.hr.hbp.business.service.entity.operate.imp.HRMPOperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.api.HRImExptTemplateServiceHelper;
import kd.hr.hies.api.dto.EntityFieldConfig;
import kd.hr.hies.api.dto.HRTemplate;
import kd.hr.hies.api.dto.RelationChildEntity;
import kd.hr.hies.api.dto.TplSimpleInfo;
import kd.hr.hies.api.dto.TplSimpleInfos;

/**
 * Runs each job of HRImExptTemplateServiceHelper once, in an order where later calls rely on
 * earlier state: addTemplate stores STAFF_EXPT, which addAndDelTplFields then changes, and the
 * entry template is saved before enableEntryTemplate looks for it.
 */
public class TemplateExample {

    /**
     * The app row and its home page are saved before any showTpl call, because the tests show that
     * a missing or unknown mainformid ends in a tip instead of a page.
     */
    public static void main(String[] args) {
        // The host's part: a signed-in user, the app with its home page, and the root page.
        RequestContext.get().setCurrUserId(10001L);
        // The id "hies_home_id" is the value the app row below gives as mainformid, which links
        // the app to this home form.
        DynamicObject home = row("bos_formmeta", "hies_home_id", "number", "hies_home");
        // The row arguments are the entity, the id, and then key/value pairs, so this sets number
        // "hies" and mainformid "hies_home_id".
        DynamicObject app = row("bos_devportal_bizapp", "15NPDX/GJFOO", "number", "hies", "mainformid", "hies_home_id");
        app.set("name", new LocaleString("导入导出"));
        SaveServiceHelper.save(new DynamicObject[]{home, app});
        FormShowParameter rootParameter = new FormShowParameter();
        // The app page is later looked up as "hies" plus this root page id, which is why the last
        // line asks for "hiesroot".
        rootParameter.setRootPageId("root");
        FormView view = new FormView(rootParameter);

        // addTemplate: an import template with head fields, an entry and a related child entity,
        // and an export template with head fields only.
        HRTemplate importTpl = template("STAFF_IMPT", "IMPT", "hr_staff.number", "hr_staff.dept", "hr_staffedu.school",
            "hr_contract.number", "hr_contract.staff");
        // The relation joins hr_contract rows to the template's entity: the contract's staff
        // property on the right is matched against id on the left.
        RelationChildEntity relation = new RelationChildEntity();
        relation.setRentity("hr_contract");
        relation.setRelationleftprop("id");
        relation.setRelationrightprop("staff");
        importTpl.setRelationChildEntities(Collections.singletonList(relation));
        // The export template has head fields only, with no entry and no relation.
        HRTemplate exportTpl = template("STAFF_EXPT", "EXPT", "hr_staff.number", "hr_staff.name");
        // Both templates are added in one call, so a single OperationResult reports them; print
        // shows its success and the count of saved ids.
        print("addTemplate", HRImExptTemplateServiceHelper.addTemplate(Arrays.asList(importTpl, exportTpl)));

        // queryTplInfos for the entity, one of its entries, the related child entity and a set.
        for (String entity : Arrays.asList("hr_staff", "hr_staff.hr_staffedu", "hr_contract")) {
            // "hr_staff.hr_staffedu" addresses one entry of hr_staff, and hr_contract is reached
            // only through the relation above.
            print("queryTplInfos " + entity, HRImExptTemplateServiceHelper.queryTplInfos(entity));
        }
        // A LinkedHashSet keeps the order the entity numbers were given in.
        print("queryTplInfos set", HRImExptTemplateServiceHelper.queryTplInfos(new LinkedHashSet<>(Arrays.asList("hr_staff", "hr_contract"))));

        // addAndDelTplFields: the export template gains gender and dept and loses name.
        TplSimpleInfos change = new TplSimpleInfos();
        // build takes the template number, the fields to add and the fields to delete, so gender
        // and dept are checked and name is unchecked.
        change.setEntityTpls(Collections.singletonList(TplSimpleInfo.build("STAFF_EXPT", Arrays.asList("gender", "dept"), Collections.singletonList("name"))));
        // A list comes back, and the tests show that a number matching no template is skipped
        // without any result.
        for (OperationResult result : HRImExptTemplateServiceHelper.addAndDelTplFields("hr_staff", change)) {
            print("addAndDelTplFields", result);
        }
        // Querying again shows the checked set after the change.
        print("queryTplInfos hr_staff", HRImExptTemplateServiceHelper.queryTplInfos("hr_staff"));

        // checkCustomField on a good field and on a bad one.
        System.out.println("checkCustomField good: \"" + HRImExptTemplateServiceHelper.checkCustomField("ext_level1", "级别_1") + "\"");
        // The code begins with a digit, which the tests show is refused; each refused value gets
        // its own message, and the messages are joined by ';'.
        System.out.println("checkCustomField bad: \"" + HRImExptTemplateServiceHelper.checkCustomField("1level", "级别#") + "\"");

        // An entry template, stored disabled as the product's own pages would store it, then enabled.
        DynamicObject entryTpl = row("hies_entry_tpl", null, "number", "STAFF_EDU", "name", "学历", "enable", "0",
            "source", "normal", "tmpltype", "IMPT", "entrytype", "hr_staffedu");
        // The entity is referenced by a bos_entityobject row whose id is the entity number.
        entryTpl.set("entity", row("bos_entityobject", "hr_staff"));
        // Ids are generated first because each tree row points to its parent through pid.
        long rootId = ID.genLongId();
        long headerId = ID.genLongId();
        // The collection belongs to entryTpl, so rows added to it become part of the template.
        List<DynamicObject> tree = entryTpl.getDynamicObjectCollection("tpltreeentryentity");
        // The tree has three rows: a root with pid 0 and seq 0, the entry header under the root,
        // and one field under the header. treeRow sets isimport equal to isfield.
        tree.add(treeRow(rootId, 0L, "hr_staff", false, 0));
        tree.add(treeRow(headerId, rootId, "hr_staffedu", false, 1));
        tree.add(treeRow(ID.genLongId(), headerId, "school", true, 2));
        // The template is saved through the "save" operation with enable "0", so it stays out of
        // queries until it is enabled.
        new HRMPOperationServiceImpl("hies_entry_tpl").localInvokeOperation("save", new DynamicObject[]{entryTpl}, null);
        // Only disabled templates are enabled; the tests show that a second call saves no ids.
        print("enableEntryTemplate", HRImExptTemplateServiceHelper.enableEntryTemplate(Collections.singletonList("STAFF_EDU")));
        print("queryTplInfos hr_staff.hr_staffedu", HRImExptTemplateServiceHelper.queryTplInfos("hr_staff.hr_staffedu"));

        // disableTemplate of the entity: its templates leave the query.
        print("disableTemplate", HRImExptTemplateServiceHelper.disableTemplate(Collections.singletonList("hr_staff")));
        print("queryTplInfos hr_staff", HRImExptTemplateServiceHelper.queryTplInfos("hr_staff"));

        // showTpl and showEntryTpl, without and with a template number.
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", null);
        HRImExptTemplateServiceHelper.showEntryTpl(view, "hr_staff.hr_staffedu", null);
        // With a number, the template opens on the app page, and the app page is opened on the
        // root view first if needed.
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", "STAFF_EXPT");
        HRImExptTemplateServiceHelper.showEntryTpl(view, "hr_staff", "STAFF_EDU");
        // Repeating the call does not show the page again: the tests show that the open template
        // page's actions are sent instead.
        HRImExptTemplateServiceHelper.showTpl(view, "hr_staff", "STAFF_EXPT");
        printPages(view, "root page");
        // getView returns the interface type, so the result is cast to reach the recorded forms
        // and tips.
        printPages((FormView) view.getView("hiesroot"), "app page");
    }

    /**
     * Each field is written as "parent.field"; for example, "hr_staffedu.school" gives entity
     * hr_staff, parent hr_staffedu and field school, and only hr_contract fields get hr_contract
     * as their entity.
     */
    private static HRTemplate template(String number, String type, String... fields) {
        HRTemplate template = new HRTemplate();
        template.setNumber(number);
        template.setName(new LocaleString(number.toLowerCase()));
        template.setTmpltype(type);
        template.setEntity(row("bos_entityobject", "hr_staff"));
        List<EntityFieldConfig> configs = new ArrayList<>();
        for (String field : fields) {
            // split takes a regex, so the dot is escaped; a field without a dot makes parts[1]
            // throw.
            String[] parts = field.split("\\.");
            EntityFieldConfig config = new EntityFieldConfig();
            config.setEntityName(parts[0].equals("hr_contract") ? "hr_contract" : "hr_staff");
            config.setParentEntityName(parts[0]);
            config.setFieldnumber(parts[1]);
            configs.add(config);
        }
        template.setEntityFieldConfigs(configs);
        return template;
    }

    /**
     * values must come in key/value pairs, because an odd count makes values[i + 1] throw; id may
     * be null, as it is for the entry template.
     */
    private static DynamicObject row(String entity, Object id, String... values) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        row.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            row.set(values[i], values[i + 1]);
        }
        return row;
    }

    private static DynamicObject treeRow(long id, long pid, String fieldNumber, boolean isField, int seq) {
        // The row is typed from the tpltreeentryentity entry of hies_entry_tpl; childentity is
        // always hr_staff, and a row counts for import only when it is a field.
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

    private static void print(String job, OperationResult result) {
        // getSuccessPkIds holds the ids saved by the job, so its size counts the rows written.
        System.out.println(job + ": success " + result.isSuccess() + ", saved " + result.getSuccessPkIds().size());
    }

    private static void print(String job, TplSimpleInfos infos) {
        System.out.println(job + ":");
        for (TplSimpleInfo info : infos.getEntityTpls()) {
            // The checked fields are copied into a TreeSet so they print in sorted order whatever
            // set type the service returned.
            System.out.println("  bill  " + info.getNumber() + " " + info.getEntityNumber() + " checked " + new TreeSet<>(info.getCheckedFields()));
        }
        for (TplSimpleInfo info : infos.getEntryTpls()) {
            System.out.println("  entry " + info.getNumber() + " " + info.getEntityNumber() + " checked " + new TreeSet<>(info.getCheckedFields()));
        }
    }

    /**
     * Prints the forms the page opened, the pages whose actions it sent, and the tips it showed,
     * all as recorded on the FormView.
     */
    private static void printPages(FormView page, String name) {
        page.getShownForms().forEach(form -> System.out.println(name + " opened " + form.getFormId() + " " + form.getCustomParams()));
        page.getSentActions().forEach(sent -> System.out.println(name + " sent the actions of page " + sent.getPageId()));
        System.out.println(name + " tips " + page.getTips());
    }
}
