/*
 * Creates, enables, disables, queries and edits HR import/export templates, which are stored as
 * bill templates ("hies_diaetplconf") and entry templates ("hies_entry_tpl"), and opens their list
 * or detail pages in the UI. Each template holds a flat tree in "tpltreeentryentity" whose rows
 * link through id and pid. A root row is followed by a bill-head row and entry-header rows, and
 * field rows hang under a header, with "seq" giving the display order. Write paths build or edit
 * that tree in memory and then run one batched platform operation, passing the "ishasright"
 * variable as "true". Query paths read the tree back to find which fields are selected.
 * System-preset templates are never changed in place: a copy with new ids is saved instead, and it
 * points back to its source through "sourcetplid".
 */
package kd.hr.hies.api;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.devportal.AppElement;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.portal.util.OperatePageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.entity.operate.imp.HRMPOperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRAssert;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRQFilterHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.api.dto.EntityFieldConfig;
import kd.hr.hies.api.dto.HRTemplate;
import kd.hr.hies.api.dto.RelationChildEntity;
import kd.hr.hies.api.dto.TplSimpleInfo;
import kd.hr.hies.api.dto.TplSimpleInfos;
import kd.hr.hies.common.constant.HIESConstant;
import kd.hr.hies.common.util.TemplateEntityFieldUtil;
import kd.hr.hies.common.util.TemplateUtil;
import kd.hr.impt.business.templateConf.TemplateConfService;
import kd.hrmp.hies.entry.business.templateConf.EntryTemplateConfService;
import kd.sdk.annotation.SdkService;

/**
 * hr导入导出模版配置基础SDK服务
 */
@SdkService(name = "HR导入导出板配置基础SDK服务")
public class HRImExptTemplateServiceHelper {

    /**
     * Used only in modifyTplFields, to warn about a template number that matches no template or a
     * template that has neither fields to add nor fields to delete.
     */
    private static final Log logger = LogFactory.getLog(HRImExptTemplateServiceHelper.class);

    /**
     * Shared loader bound to the bill template entity; disableTemplate, addTemplate and
     * queryEntityTpls read and create rows through it.
     */
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
    /**
     * Shared loader bound to the entry template entity; only enableEntryTemplate and
     * queryEntryTpls use it.
     */
    private static final HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("hies_entry_tpl");

    /**
     * 禁用模板
     *
     * @param entityNumbers 实体编码集合
     * @return OperationResult 错误信息
     */
    public static OperationResult disableTemplate(List<String> entityNumbers) {
        // 根据实体编码查找启用状态模板
        QFilter qFilter = new QFilter("entity", "in", entityNumbers);
        // Only templates that are currently enabled ("1") are loaded, so the disable operation
        // receives just the rows it can change.
        qFilter.and(new QFilter("enable", "=", "1"));
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{qFilter});
        HRMPOperationServiceImpl impl = new HRMPOperationServiceImpl("hies_diaetplconf");
        OperateOption operateOption = OperateOption.create();
        // Every operation call in this class passes this same variable with the string "true", not
        // a boolean.
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        // The platform's result comes back unchanged, so per-record errors reach the caller inside
        // the OperationResult and are not thrown.
        return impl.localInvokeOperation("disable", dynamicObjects, operateOption);
    }

    /**
     * 新增模板
     *
     * @param templates 模板信息集合
     * @return OperationResult 错误信息
     */
    public static OperationResult addTemplate(List<HRTemplate> templates) {
        // 构建动态实体集合
        List<DynamicObject> dynamicObjects = new ArrayList<>(templates.size());
        // Each HRTemplate becomes one new unsaved object, and all of them are saved together by
        // the single "save" call below.
        for (HRTemplate template : templates) {
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("number", template.getNumber());
            dy.set("name", template.getName());
            // New templates always start enabled and record the current request user as their
            // creator.
            dy.set("enable", "1");
            dy.set("creator", RequestContext.get().getCurrUserId());
            dy.set("entitytype", template.getEntitytype());
            dy.set("tmpltype", template.getTmpltype());
            dy.set("queryentity", template.getQueryentity());
            dy.set("entity", template.getEntity());
            // A null query entity falls back to the main entity. An empty string is not null, so
            // it is kept as given.
            if (template.getQueryentity() == null) {
                dy.set("queryentity", template.getEntity());
            }
            dy.set("orgfield", template.getOrgfield());
            dy.set("instruction", template.getInstruction());
            dy.set("allocationpolicy", template.getAllocationpolicy());
            dy.set("importtype", template.getImporttype());
            dy.set("mainentityuniqueval", template.getMainentityuniqueval());
            // The source "external" is one of the values queryEntityTpls filters on, so templates
            // created here show up in later queries.
            dy.set("source", "external");
            dy.set("tplgenmode", "sysgen");

            // 设置entitytree的值
            dy.set("tpltreeentryentity", getEntityFieldConfigs("hies_diaetplconf", template.getEntityFieldConfigs()));
            // 子实体关联存入relationentryentity，TemplateUtil.getRelTplId据此找到模板
            if (HRCollUtil.isNotEmpty(template.getRelationChildEntities())) {
                EntityType relationType = MetadataServiceHelper.getDataEntityType("hies_diaetplconf").getAllEntities().get("relationentryentity");
                for (RelationChildEntity relation : template.getRelationChildEntities()) {
                    DynamicObject relationDy = new DynamicObject(relationType);
                    relationDy.set("rentity", relation.getRentity());
                    relationDy.set("entityuniqueval", relation.getEntityuniqueval());
                    relationDy.set("relationleftprop", relation.getRelationleftprop());
                    relationDy.set("relationrightprop", relation.getRelationrightprop());
                    dy.getDynamicObjectCollection("relationentryentity").add(relationDy);
                }
            }
            dynamicObjects.add(dy);
        }
        HRMPOperationServiceImpl impl = new HRMPOperationServiceImpl("hies_diaetplconf");
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        return impl.localInvokeOperation("save", dynamicObjects.toArray(new DynamicObject[0]), operateOption);
    }

    /**
     * 获取实体(DynamicObjectCollection)
     *
     * @param entityId           导入导出模板对象
     * @param entityFieldConfigs 字段配置信息
     * @return 模板树形分录数据
     */
    private static DynamicObjectCollection getEntityFieldConfigs(String entityId, List<EntityFieldConfig> entityFieldConfigs) {
        // Every caller passes "hies_diaetplconf"; the metadata is needed only to get the row type
        // of the tree entry used for new rows.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);

        // The row type is looked up by the entry key, so the template metadata must contain an
        // entry named "tpltreeentryentity".
        EntityType tpltreeentryentity = dataEntityType.getAllEntities().get("tpltreeentryentity");
        DynamicObjectCollection list = new DynamicObjectCollection();
        //根据mainEntity分组
        Map<String, List<EntityFieldConfig>> entityMap = entityFieldConfigs.stream().collect(Collectors.groupingBy(item -> item.getEntityName(), Collectors.toList()));
        Iterator<Map.Entry<String, List<EntityFieldConfig>>> entityIterator = entityMap.entrySet().iterator();
        while (entityIterator.hasNext()) {
            Map.Entry<String, List<EntityFieldConfig>> entityGroup = entityIterator.next();
            DynamicObjectCollection entityFields = new DynamicObjectCollection();
            //按表头、分录分别存放字段数据，用于排序
            Map<String, DynamicObjectCollection> orderTempData = Maps.newLinkedHashMapWithExpectedSize(3);
            //entity 根据父标识name分组
            Map<String, List<EntityFieldConfig>> parentEntityNameMap = entityGroup.getValue().stream().collect(Collectors.groupingBy(item -> item.getParentEntityName(), Collectors.toList()));
            Iterator<Map.Entry<String, List<EntityFieldConfig>>> parentIterator = parentEntityNameMap.entrySet().iterator();
            // The root id is generated before any group is visited, so entry headers can point
            // their pid at it even when they are built before the head group.
            long entityPkid = ID.genLongId();
            while (parentIterator.hasNext()) {
                Map.Entry<String, List<EntityFieldConfig>> parentGroup = parentIterator.next();
                DynamicObjectCollection fields = new DynamicObjectCollection();
                long headerPid = 0L;
                // The comparison ignores case. For the head group, it builds a root row
                // (fieldnumber = entity, pid 0) and then a head row with a blank fieldnumber under
                // it. The query and edit methods later use that blank fieldnumber to find the bill
                // head.
                if (parentGroup.getKey().equalsIgnoreCase(entityGroup.getKey())) {
                    orderTempData.put("header", fields);
                    //处理父节点配置
                    DynamicObject root = new DynamicObject(tpltreeentryentity);
                    root.set("id", entityPkid);
                    root.set("fieldnumber", entityGroup.getKey());
                    root.set("childentity", entityGroup.getKey());
                    root.set("pid", 0L);
                    fields.add(root);
                    //处理头配置
                    DynamicObject head = new DynamicObject(tpltreeentryentity);
                    head.set("id", ID.genLongId());
                    head.set("childentity", entityGroup.getKey());
                    head.set("pid", root.getLong("id"));
                    fields.add(head);
                    // Head fields hang under the blank-fieldnumber head row, not under the root.
                    headerPid = head.getLong("id");
                } else {
                    // For an entry, a single header row carries the entry name as its fieldnumber
                    // and points at the entity root; the entry's fields hang under it. Each entry's
                    // rows are kept under the entry's own name.
                    orderTempData.put(parentGroup.getKey(), fields);
                    DynamicObject entryHead = new DynamicObject(tpltreeentryentity);
                    entryHead.set("id", ID.genLongId());
                    entryHead.set("fieldnumber", parentGroup.getKey());
                    entryHead.set("childentity", entityGroup.getKey());
                    entryHead.set("pid", entityPkid);
                    fields.add(entryHead);

                    headerPid = entryHead.getLong("id");
                }
                //解析子表数据
                DynamicObjectCollection items = getFieldDy(parentGroup.getValue(), entityGroup.getKey(), headerPid, tpltreeentryentity);
                fields.addAll(items);
                entityFields.addAll(fields);
            }
            // Worked example, entity A with head fields f1 and f2 and entry E with field g1: root
            // seq 0, head seq 1, f1 seq 2, f2 seq 3, E header seq 4, g1 seq 5. A later entity's
            // rows continue after the rows already in the list.
            setFieldDataSeq(orderTempData, list.size());
            list.addAll(entityFields);
        }

        return list;
    }

    /**
     * 构建实体行内数据
     *
     * @param fieldConfigs    字段配置信息
     * @param entityName      实体名
     * @param pid             父标识
     * @param tpltreeentryentity 实体信息
     */
    private static DynamicObjectCollection getFieldDy(List<EntityFieldConfig> fieldConfigs, String entityName, long pid, EntityType tpltreeentryentity) {
        // Returns one field row per config, in the order of the input list; an empty list yields
        // an empty collection.
        DynamicObjectCollection fields = new DynamicObjectCollection();
        for (EntityFieldConfig fieldConfig : fieldConfigs) {
            DynamicObject entryitem = new DynamicObject(tpltreeentryentity);
            entryitem.set("fieldnumber", fieldConfig.getFieldnumber());
            // Every generated field starts selected for import and marked as a field, which is
            // what the checked-field queries look for.
            entryitem.set("isimport", true);
            entryitem.set("ismustinput", fieldConfig.isIsmustinput());
            entryitem.set("fieldimportdesc", fieldConfig.getFieldimportdesc());
            entryitem.set("isfield", true);
            entryitem.set("imptattr", fieldConfig.getImptattr());
            entryitem.set("exptattr", fieldConfig.getExptattr());
            entryitem.set("issheet", fieldConfig.getIssheet());
            // childentity is always the top entity name, even for entry fields; the entry is
            // identified only through the pid of its header.
            entryitem.set("childentity", entityName);
            entryitem.set("pid", pid);
            fields.add(entryitem);
        }
        return fields;
    }

    /**
     * 设置实体序号，表头字段在前，其余在后
     *
     * @param orderTempData 按表头、分录存放的字段数据
     * @param startSeq      起始序号
     */
    private static void setFieldDataSeq(Map<String, DynamicObjectCollection> orderTempData, int startSeq) {
        // One counter runs across both groups, so head rows get startSeq..startSeq+n-1 and entry
        // rows continue after them.
        AtomicInteger seq = new AtomicInteger(startSeq);
        DynamicObjectCollection header = orderTempData.get("header");
        if (CollectionUtils.isNotEmpty(header)) {
            // The header slot may be missing when an entity has only entry configs; in that case
            // numbering starts with the entry rows.
            header.forEach(item -> item.set("seq", seq.getAndIncrement()));
        }
        // Removing the header slot before the next pass keeps head rows from being numbered twice.
        // This changes the caller's map.
        orderTempData.remove("header");

        // Whatever remains in the map, one slot per entry in the order the entries were built, is
        // numbered after the head rows.
        orderTempData.values().forEach(set -> set.forEach(item -> item.set("seq", seq.getAndIncrement())));
    }

    /**
     * 自定义字段校验
     *
     * @param fieldNumber 字段编码
     * @param fieldName   字段名称
     * @return 错误信息，以分号分隔
     */
    public static String checkCustomField(String fieldNumber, String fieldName) {
        // At most two messages can be produced, one for the code and one for the name.
        List<String> errMsg = new ArrayList<>(2);
        // An empty code or name is not checked at all, so it never yields an error here.
        if (HRStringUtils.isNotEmpty(fieldNumber) && !HIESConstant.CUSTOM_NUMBER_PATTERN.matcher(fieldNumber).matches()) {
            errMsg.add(String.format(Locale.ROOT,
                    ResManager.loadKDString("自定义字段“字段编码”“%s”不合法，仅支持字母、下划线及数字，且不得以数字开头。", "HRImExptTemplateServiceHelper_0", "hrmp-hies-api"), fieldNumber));
        }
        // The name is checked against its own pattern, independently of the code check.
        if (HRStringUtils.isNotEmpty(fieldName) && !HIESConstant.CUSTOM_NAME_PATTERN.matcher(fieldName).matches()) {
            errMsg.add(String.format(Locale.ROOT, ResManager.loadKDString("自定义字段“字段名称”“%s”不合法，不支持除下划线以外的其他特殊字符。", "HRImExptTemplateServiceHelper_1", "hrmp-hies-api"), fieldName));
        }

        // Returns an empty string when nothing is invalid; otherwise the messages are joined with
        // ";", code message first.
        return String.join(";", errMsg);
    }

    /**
     * 显示分录模板列表
     *
     * @param view         业务页面 must not be null.
     * @param entityNumber 实体编码 must not be empty.
     * @param tplNumber    模板编码  may be empty.
     */
    public static void showEntryTpl(IFormView view, String entityNumber, String tplNumber) {
        // The view and the entity number are required; a blank template number only switches
        // between the list and detail paths.
        HRAssert.notNull(view, "parameter[view] is not allowed to be empty");
        HRAssert.notEmpty(entityNumber, "parameter[entityNumber] is not allowed to be empty");
        // With no template number, the entry template list opens, with the entity number passed as
        // the "oprFormId" custom parameter.
        if (HRStringUtils.isBlank(tplNumber)) {
            showTplList(view, "hies_entry_tpl", entityNumber);
        } else {
            // If no template has the given number, the method returns without showing anything; if
            // several match, the first one is opened.
            DynamicObject[] tplDys = EntryTemplateConfService.getTplByNumber(tplNumber);
            if (HRArrayUtils.isEmpty(tplDys)) {
                return;
            }
            DynamicObject tplDy = tplDys[0];
            showTplDetail(view, "hies_entry_tpl", tplDy.get("id"));
        }
    }

    /**
     * 显示单据模板列表
     *
     * @param view         业务页面 must not be null.
     * @param entityNumber 实体编码 must not be empty.
     * @param tplNumber    模板编码  may be empty.
     */
    public static void showTpl(IFormView view, String entityNumber, String tplNumber) {
        HRAssert.notNull(view, "parameter[view] is not allowed to be empty");
        HRAssert.notEmpty(entityNumber, "parameter[entityNumber] is not allowed to be empty");
        // An "entity.entry" code is cut down to the main entity, since bill templates are keyed by
        // the main entity only; for example, bos_staff.bos_org2 becomes bos_staff.
        if (entityNumber.contains(".")) {
            entityNumber = entityNumber.substring(0, entityNumber.indexOf("."));
        }
        if (HRStringUtils.isBlank(tplNumber)) {
            showTplList(view, "hies_diaetplconf", entityNumber);
        } else {
            // The lookup and fallback work as in showEntryTpl, but they run against the bill
            // template configuration.
            DynamicObject[] tplDys = TemplateConfService.getTplByNumber(tplNumber);
            if (HRArrayUtils.isEmpty(tplDys)) {
                return;
            }
            DynamicObject tplDy = tplDys[0];
            showTplDetail(view, "hies_diaetplconf", tplDy.get("id"));
        }
    }

    /**
     * 显示模板列表
     *
     * @param view         页面
     * @param formId       表单标识
     * @param entityNumber 实体编码
     */
    private static void showTplList(IFormView view, String formId, String entityNumber) {
        // Opens formId as a tree list in a new main tab, for viewing rather than for picking
        // records (lookup is off).
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(formId);
        showParameter.setFormId("bos_treelist");
        showParameter.setLookUp(false);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The caller's custom parameters are copied first, so the two parameters set next override
        // any caller values with the same keys.
        showParameter.getCustomParams().putAll(view.getFormShowParameter().getCustomParams());
        showParameter.setCustomParam("checkRightAppId", "15NPDX/GJFOO");
        showParameter.setCustomParam("oprFormId", entityNumber);
        view.showForm(showParameter);
    }

    /**
     * 打开单据页面
     *
     * @param view   页面
     * @param formId 表单标识
     * @param pkId   主键
     */
    private static void openBill(IFormView view, String formId, Object pkId) {
        // The app's main form must be configured before a template page can be opened inside that
        // app's tab.
        String appId = "15NPDX/GJFOO";
        AppMetadata appMetadata = BizAppServiceHelp.getAppMetaByID(appId);
        AppElement appElement = appMetadata.getAppElement();
        String mainPageId = appElement.getMainFormID();
        // A missing or blank main form id shows a tip for 3000 ms and stops before any page is
        // opened.
        if (mainPageId == null || mainPageId.trim().length() == 0) {
            view.showTipNotification(getNoAppSetMsg(), 3000);
            return;
        }
        // The main form's number is read from cached form metadata; if no such form exists, a tip
        // is shown instead.
        DynamicObject pageObject = BusinessDataServiceHelper.loadSingleFromCache(mainPageId, "bos_formmeta",
                "number, inheritpath");
        if (pageObject == null) {
            view.showTipNotification(getNoExistMsg(), 3000);
            return;
        }
        String mainPageNumber = pageObject.getString("number");
        Map<String, Object> tmpParams = new HashMap<String, Object>(8);
        tmpParams.put("formId", formId);
        tmpParams.put("appname", appMetadata.getName().getLocaleValue());
        tmpParams.put("appmainnumber", mainPageNumber);
        // pkId is converted with toString, so callers must pass a non-null id.
        tmpParams.put("pkId", pkId.toString());
        tmpParams.put("status", OperationStatus.VIEW);
        tmpParams.put("checkRightAppId", appId);
        // The view is only needed by openAppTab and is taken out again afterwards, so it never
        // reaches the form parameters built later from this map.
        tmpParams.put("view", view);
        OpenPageUtils.openAppTab(appId, null, tmpParams, view);
        tmpParams.remove("view");
        // The page id follows the same pattern as menuPageID in the public openBill (form id +
        // root page id + pk id). If a tab for this record is already open, it is refreshed instead
        // of opened a second time.
        IFormView formIdPage = view.getView(formId + view.getFormShowParameter().getRootPageId() + pkId);
        if (formIdPage != null) {
            // The false flag means the existing page only gets a sendFormAction, not a full data
            // reload.
            reloadData(view, formIdPage, tmpParams, false);
        } else {
            openBill(appId, formId, tmpParams, view);
        }
    }

    /**
     * 重载页面
     *
     * @param mainPage 主页面
     * @param formIdPage 表单标识页面
     * @param cmdParameter 自定义参数
     * @param reloadData 是否重载
     */
    public static void reloadData(IFormView mainPage, IFormView formIdPage, Map<String, Object> cmdParameter,
        boolean reloadData) {
        // When the flag is false, the pending actions of formIdPage are pushed to the client; when
        // it is true, the platform reloads the page's data with the given parameters.
        if (!reloadData) {
            mainPage.sendFormAction(formIdPage);
        } else {
            OperatePageUtils.reloadData(mainPage, formIdPage, cmdParameter);
        }
    }


    /**
     * 打开单据
     *
     * @param appID 应用id
     * @param formId 表单标识
     * @param params 参数
     * @param mainPageView 主页面
     */
    public static void openBill(String appID, String formId, Map<String, Object> params, IFormView mainPageView) {
        // The app's own page id is the app number plus the root page id; the new tab must be
        // opened from that page.
        AppMetadata appMetadata = BizAppServiceHelp.getAppMetaByID(appID);
        String appPageID = appMetadata.getNumber() + mainPageView.getFormShowParameter().getRootPageId();
        IFormView appPageView = mainPageView.getViewNoPlugin(appPageID);
        if (appPageView != null) {
            // When the current page is the app page itself, the current view is used so that the
            // check further down picks the direct showForm path.
            if (appPageView.getPageId().equalsIgnoreCase(mainPageView.getPageId())) {
                appPageView = mainPageView;
            }
            // The page id is unique per form, root page and record, so opening the same template
            // twice reuses one tab id.
            String menuPageID = formId + mainPageView.getFormShowParameter().getRootPageId();
            menuPageID += params.get("pkId");
            // showFormParameter empties the custom parameters, so they must be set again
            // afterwards, as done on the next lines.
            FormShowParameter fsp = showFormParameter(formId, params);
            fsp.setAppId(appID);
            fsp.setCustomParams(params);
            Map<String, Object> customMap = fsp.getCustomParams();
            // This null guard keeps the "appid" entry from failing if the platform returns no
            // custom-parameter map.
            if (customMap == null) {
                customMap = new HashMap<String, Object>();
            }
            customMap.put("appid", appID);
            fsp.setCustomParams(customMap);
            fsp.setPageId(menuPageID);
            // The close callback goes to the first plugin of the app page, under the action key
            // "close_menupage"; with no plugins, no callback is set.
            List<IFormPlugin> pluginList = appPageView.getService(FormViewPluginProxy.class).getPlugIns();
            if (pluginList != null && pluginList.size() > 0) {
                fsp.setCloseCallBack(new CloseCallBack(pluginList.get(0), "close_menupage"));
            }
            // When the app page is not the current view, the form is shown on the app page and its
            // pending action is then sent through the current view, so the client receives it.
            if (mainPageView.getPageId().equals(appPageView.getPageId())) {
                mainPageView.showForm(fsp);
            } else {
                appPageView.showForm(fsp);
                mainPageView.sendFormAction(appPageView);
            }
        } else {
            // A missing app page is reported as a session timeout, and nothing is opened.
            mainPageView
                .showTipNotification(ResManager.loadKDString("系统已超时，请刷新重新登录。", "HRImExptTemplateServiceHelper_2", "hrmp-hies-api"));
        }
    }
    /**
     * 构建新页签打开参数
     *
     * @param formId 表单标识
     * @param parameter 参数
     */
    private static FormShowParameter showFormParameter(String formId, Map<String, Object> parameter) {
        // The parameter is created from the given map, set to open as a new tab inside the
        // "_submaintab_" area, and then given an empty custom-parameter map.
        FormShowParameter sp = FormShowParameter.createFormShowParameter(parameter);
        sp.getOpenStyle().setShowType(ShowType.NewTabPage);
        sp.getOpenStyle().setTargetKey("_submaintab_");
        sp.setCustomParams(new HashMap<String, Object>());
        return sp;
    }

    /**
     * Tip shown when the app has no main form configured.
     */
    private static String getNoAppSetMsg() {
        return ResManager.loadKDString("未配置应用首页，请配置后重试。", "HRImExptTemplateServiceHelper_3", "hrmp-hies-api");
    }

    /**
     * Tip shown when the configured main form cannot be loaded.
     */
    private static String getNoExistMsg() {
        return ResManager.loadKDString("应用首页页面不存在。", "HRImExptTemplateServiceHelper_4", "hrmp-hies-api");
    }

    private static String getParamsErrMsg() {
        return ResManager.loadKDString("传入参数错误，无法找到对应页面。", "HRImExptTemplateServiceHelper_5", "hrmp-hies-api");
    }

    /**
     * 打开模板
     *
     * @param view 页面
     * @param formId 表单标识
     * @param pkId 主键
     */
    private static void showTplDetail(IFormView view, String formId, Object pkId) {
        // Template details always open through the app-tab path of openBill, keyed by the
        // template's primary key.
        openBill(view, formId, pkId);
    }

    /**
     * 批量启用分录实体模板
     *
     * @param tplNumbers 分录模板
     * @return 操作结果
     */
    public static OperationResult enableEntryTemplate(List<String> tplNumbers) {
        // An empty or null number list is rejected before any query runs.
        HRAssert.isFalse(HRCollUtil.isEmpty(tplNumbers), "parameter[tplNumbers] is not allowed to be empty");

        QFilter qFilter = new QFilter("number", "in", tplNumbers);
        // Only disabled templates ("0") are loaded, so numbers that are already enabled or unknown
        // are silently ignored.
        qFilter.and(new QFilter("enable", "=", "0"));
        DynamicObject[] dynamicObjects = entryHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // When nothing needs enabling, an empty OperationResult is returned and no operation is
        // invoked.
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return new OperationResult();
        }
        HRMPOperationServiceImpl impl = new HRMPOperationServiceImpl("hies_entry_tpl");
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        return impl.localInvokeOperation("enable", dynamicObjects, operateOption);
    }

    /**
     * 导入导出模板基础信息查询（单据+分录）
     *
     * @param entityNumbers 实体编号
     * @return 批量模板简略信息
     */
    public static TplSimpleInfos queryTplInfos(Set<String> entityNumbers) {
        // Blank entries in the set are skipped, but the set itself must not be empty.
        HRAssert.notEmpty(entityNumbers, "parameter[entityNumbers] is not allowed to be empty");
        // 单据模板信息
        List<TplSimpleInfo> entityTpls = new ArrayList<>(8);
        // 分录模板信息
        List<TplSimpleInfo> entryTpls = new ArrayList<>(8);
        TplSimpleInfos tplSimpleInfos = new TplSimpleInfos();
        tplSimpleInfos.setEntityTpls(entityTpls);
        tplSimpleInfos.setEntryTpls(entryTpls);
        // Results for all entity numbers are added to the same two lists, so the order follows the
        // set's iteration order.
        for (String entityNumber : entityNumbers) {
            if (HRStringUtils.isBlank(entityNumber)) {
                continue;
            }
            // 1. 获取单据模板
            List<TplSimpleInfo> curEntityTpls = queryEntityTpls(entityNumber);
            if (HRCollUtil.isNotEmpty(curEntityTpls)) {
                entityTpls.addAll(curEntityTpls);
            }
            // 2. 获取分录模板
            List<TplSimpleInfo> curEntryTpls = queryEntryTpls(entityNumber);
            if (HRCollUtil.isNotEmpty(curEntryTpls)) {
                entryTpls.addAll(curEntryTpls);
            }
        }
        return tplSimpleInfos;
    }

    /**
     * 导入导出模板基础信息查询（单据+分录）
     *
     * @param entityNumber 实体编号
     * @return 批量模板简略信息
     */
    public static TplSimpleInfos queryTplInfos(String entityNumber) {
        // Unlike the set version, this one assigns the lists directly; the entry list is empty
        // unless the number has the "entity.entry" form.
        HRAssert.notEmpty(entityNumber, "parameter[entityNumber] is not allowed to be empty");
        // 1. 获取单据模板
        List<TplSimpleInfo> entityTpls = queryEntityTpls(entityNumber);
        // 2. 获取分录模板
        List<TplSimpleInfo> entryTpls = queryEntryTpls(entityNumber);
        TplSimpleInfos tplSimpleInfos = new TplSimpleInfos();
        tplSimpleInfos.setEntityTpls(entityTpls);
        tplSimpleInfos.setEntryTpls(entryTpls);
        return tplSimpleInfos;
    }

    /**
     * 根据实体编码获取单据模板
     *
     * @param entityNumber 实体编码
     */
    private static List<TplSimpleInfo> queryEntityTpls(String entityNumber) {
        // Worked example: "bos_staff.bos_org2" gives entity bos_staff and entry bos_org2. A plain
        // code or a code with three or more parts leaves the entry empty.
        String[] split = entityNumber.split("\\.");
        entityNumber = split[0];
        String entryNumber = "";
        if (split.length == 2) {
            entryNumber = split[1];
        }
        // 组装过滤条件
        List<QFilter> qFilters = new ArrayList<>(4);
        // The accepted sources include the empty string, so templates with no source value are
        // listed alongside "normal" and "external" ones.
        QFilter sourceQFilter =
            new QFilter("source", "in", Arrays.asList("normal", "external", ""));
        qFilters.add(sourceQFilter);
        QFilter enabledQFilter = new QFilter("enable", "=", "1");
        qFilters.add(enabledQFilter);
        QFilter matchEntityNumberQFilter = new QFilter("entity", "=", entityNumber);
        // Templates that TemplateUtil links to this entity are included by id, even when their own
        // entity field differs.
        Set<Long> relTplId = TemplateUtil.getRelTplId(entityNumber);
        if (HRCollUtil.isNotEmpty(relTplId)) {
            qFilters.add(matchEntityNumberQFilter.or(new QFilter("id", "in", relTplId)));
        } else {
            qFilters.add(matchEntityNumberQFilter);
        }
        // 1. 查询业务主数据
        DynamicObject[] dynamicObjects =
            helper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return new ArrayList<>(0);
        }
        Set<String> sourceTplIds =
            Arrays.stream(dynamicObjects)
                .filter(item -> !HRObjectUtils.isEmpty("sourcetplid"))
                .map(item -> item.getString("sourcetplid")).collect(Collectors.toSet());
        // 2. 解析模板信息
        List<TplSimpleInfo> tpls = new ArrayList<>(dynamicObjects.length);
        // A template whose id is stored as another loaded template's sourcetplid is dropped. For
        // example, if preset P was copied to C (C.sourcetplid = P.id), only C is reported.
        for (DynamicObject dyn : dynamicObjects) {
            if (sourceTplIds.contains(dyn.getString("id"))) {
                // 已被复制过的源模板不要
                continue;
            }
            // The head row is found by a blank fieldnumber, childentity equal to the main entity,
            // and not being a field; this is the same shape that getEntityFieldConfigs creates.
            DynamicObjectCollection fieldDyns = dyn.getDynamicObjectCollection("tpltreeentryentity");
            String finalEntityNumber = entityNumber;
            // 找单据头信息
            Optional<DynamicObject> headerDynOpt = fieldDyns.stream()
                .filter(item -> HRStringUtils.isBlank(item.getString("fieldnumber")) && finalEntityNumber.equals(item.getString("childentity")) && !Boolean.TRUE.equals(item.getBoolean("isfield")))
                .findAny();
            // A template that has no bill-head row aborts the whole query with an exception
            // instead of being skipped.
            if (!headerDynOpt.isPresent()) {
                throw new KDBizException("oridata error");
            }
            // With an entry part, the lookup is repeated for the entry header (fieldnumber = entry
            // name). If that entry is missing, the template is still returned, with no checked
            // fields.
            boolean isDealEntryField = HRStringUtils.isNotEmpty(entryNumber);
            if (isDealEntryField) {
                String finalEntryNumber = entryNumber;
                headerDynOpt = fieldDyns.stream()
                    .filter(item -> finalEntryNumber.equals(item.getString("fieldnumber")) && finalEntityNumber.equals(item.getString("childentity")) && !Boolean.TRUE.equals(item.getBoolean("isfield")))
                    .findAny();
            }
            // 取出选中字段的编码
            Set<String> checkedFields;
            if (headerDynOpt.isPresent()) {
                String headerId = headerDynOpt.get().getString("id");
                // The checked fields are the direct children of the chosen header that are fields
                // and are marked for import; nested or unmarked rows are left out.
                checkedFields = fieldDyns.stream()
                    .filter(fieldDyn -> headerId.equals(fieldDyn.getString("pid")) && Boolean.TRUE.equals(fieldDyn.getBoolean("isfield")) && Boolean.TRUE.equals(fieldDyn.getBoolean("isimport"))).map(item -> item.getString("fieldnumber"))
                    .collect(Collectors.toSet());
            } else {
                checkedFields = new HashSet<String>(0);
            }
            // Bill templates also carry their generation mode, while entry template results below
            // do not.
            TplSimpleInfo tplSimpleInfo =
                new TplSimpleInfo(dyn.getString("number"), dyn.getLocaleString("name"), dyn.getString("tplgenmode"), dyn.getBoolean("issyspreset"));
            tplSimpleInfo.setCheckedFields(checkedFields);
            // The reported entity number is always the main entity, with the entry suffix already
            // removed.
            tplSimpleInfo.setEntityNumber(entityNumber);
            tpls.add(tplSimpleInfo);
        }
        return tpls;
    }

    /**
     * 根据实体编码获取分录模板
     *
     * @param entityNumber 实体编码
     */
    private static List<TplSimpleInfo> queryEntryTpls(String entityNumber) {
        // Entry templates can only be matched for an "entity.entry" code; any other form skips the
        // query and returns an empty list at the end.
        List<QFilter> qFilters = new ArrayList<>(4);
        String[] split = entityNumber.split("\\.");
        entityNumber = split[0];
        String entryNumber = "";
        QFilter matchEntityNumberQFilter = new QFilter("entity", "=", entityNumber);
        if (split.length == 2) {
            entryNumber = split[1];
            // The entry is matched against the template's entrytype in the same filter as the
            // entity, so both must agree.
            qFilters.add(matchEntityNumberQFilter.and(new QFilter("entrytype", "=", entryNumber)));
            QFilter sourceQFilter =
                new QFilter("source", "in", Arrays.asList("normal", "external", ""));
            qFilters.add(sourceQFilter);
            QFilter enabledQFilter = new QFilter("enable", "=", "1");
            qFilters.add(enabledQFilter);
            // 1. 查询业务主数据
            DynamicObject[] dynamicObjects =
                entryHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
            if (HRArrayUtils.isEmpty(dynamicObjects)) {
                return new ArrayList<>(0);
            }
            // As for bill templates, a template whose id is another loaded template's sourcetplid
            // is dropped, so the copy is kept and its source is hidden.
            Set<String> sourceTplIds = Arrays.stream(dynamicObjects)
                .map(item -> item.getString("sourcetplid")).collect(Collectors.toSet());
            // 2. 解析模板信息
            List<TplSimpleInfo> tpls = new ArrayList<>(dynamicObjects.length);
            for (DynamicObject dyn : dynamicObjects) {
                if (sourceTplIds.contains(dyn.getString("id"))) {
                    // 已被复制过的源模板不要
                    continue;
                }
                DynamicObjectCollection fieldDyns = dyn.getDynamicObjectCollection("tpltreeentryentity");
                // 找分录头信息
                String finalEntityNumber = entityNumber;
                String finalEntryNumber = entryNumber;
                // The entry header is looked up exactly as in queryEntityTpls; if it is not found,
                // the template is returned with an empty checked set.
                Optional<DynamicObject> headerDynOpt = fieldDyns.stream()
                    .filter(item -> finalEntryNumber.equals(item.getString("fieldnumber")) && finalEntityNumber.equals(item.getString("childentity")) && !Boolean.TRUE.equals(item.getBoolean("isfield")))
                    .findAny();
                // 取出选中字段的编码
                Set<String> checkedFields;
                if (headerDynOpt.isPresent()) {
                    String headerId = headerDynOpt.get().getString("id");
                    checkedFields = fieldDyns.stream()
                        .filter(fieldDyn -> headerId.equals(fieldDyn.getString("pid")) && Boolean.TRUE.equals(fieldDyn.getBoolean("isfield")) && Boolean.TRUE.equals(fieldDyn.getBoolean("isimport")))
                        .map(item -> item.getString("fieldnumber")).collect(Collectors.toSet());
                } else {
                    checkedFields = new HashSet<String>(0);
                }
                TplSimpleInfo tplSimpleInfo =
                    new TplSimpleInfo(dyn.getString("number"), dyn.getLocaleString("name"), dyn.getBoolean("issyspreset"));
                tplSimpleInfo.setCheckedFields(checkedFields);
                tplSimpleInfo.setEntityNumber(entityNumber);
                tpls.add(tplSimpleInfo);
            }
            return tpls;
        }
        return new ArrayList<>(0);
    }

    /**
     * 增加删除字段
     *
     * @param entityNumber   实体编码（若增加的分录字段，入参则为主实体编码+"."+分录实体编码，例：bos_staff.bos_org2）
     * @param tplSimpleInfos 简略导入导出模板基础信息
     */
    public static List<OperationResult> addAndDelTplFields(String entityNumber, TplSimpleInfos tplSimpleInfos) {
        // Both arguments are required, and the entity code may contain at most one dot.
        HRAssert.notEmpty(entityNumber, "parameter[entityNumber] is not allowed to be empty");
        HRAssert.notNull(tplSimpleInfos, "parameter[tplSimpleInfos] is not allowed to be empty");
        String[] split = entityNumber.split("\\.");
        HRAssert.isFalse(split.length > 2, "parameter[entityNumber] is error, please check");
        entityNumber = split[0];
        String entryNumber = "";
        if (split.length == 2) {
            entryNumber = split[1];
        }
        // At most two results are returned, one for each template list that is non-empty and is
        // processed.
        List<OperationResult> operationResults = new ArrayList<>(2);
        // 1. 处理单据模板
        List<TplSimpleInfo> entityTpls = tplSimpleInfos.getEntityTpls();
        // Bill templates are always processed; entry templates are processed only when an entry
        // part was given.
        modifyTplFields(entityNumber, entryNumber, operationResults, entityTpls, "hies_diaetplconf");
        // 2. 处理分录模板
        if (HRStringUtils.isNotEmpty(entryNumber)) {
            List<TplSimpleInfo> entryTpls = tplSimpleInfos.getEntryTpls();
            modifyTplFields(entityNumber, entryNumber, operationResults, entryTpls, "hies_entry_tpl");
        }
        return operationResults;
    }

    /**
     * 修改模板字段
     *
     * @param entityNumber         实体编码
     * @param entryNumber          分录实体编码
     * @param operationResults     返回结果集
     * @param tpls                 模板信息
     * @param tplConfEntityName 模板实体标识
     */
    private static void modifyTplFields(String entityNumber, String entryNumber, List<OperationResult> operationResults, List<TplSimpleInfo> tpls, String tplConfEntityName) {
        // An empty or null list adds no result, and no operation is run for it.
        if (HRCollUtil.isNotEmpty(tpls)) {
            List<DynamicObject> updDyns = new ArrayList<>(tpls.size());
            List<DynamicObject> copyAndUpdDyns = new ArrayList<>(tpls.size());
            for (TplSimpleInfo entityTpl : tpls) {
                String tplNumber = entityTpl.getNumber();
                if (HRStringUtils.isBlank(tplNumber)) {
                    HRAssert.notEmpty(tplNumber, "parameter[tplNumber] is not allowed to be empty");
                    continue;
                }
                // Each template is reloaded by number through a new loader for the target
                // configuration entity.
                DynamicObject dyn = new HRBaseServiceHelper(tplConfEntityName)
                    .loadDynamicObject(new QFilter[]{HRQFilterHelper.buildEql("number", tplNumber)});
                // A number that matches no template is logged and skipped, as showTpl does, so the
                // rest of the batch is still saved.
                if (dyn == null) {
                    logger.warn("tplNumber:{} is not exist", tplNumber);
                    continue;
                }
                // 1. 处理待新增字段
                List<String> addFieldNumbers = entityTpl.getAddFieldNumbers();
                // Null lists are replaced with empty ones, so the contains checks in sortField
                // never see null.
                if (HRCollUtil.isEmpty(addFieldNumbers)) {
                    addFieldNumbers = new ArrayList<>(0);
                }
                // 2. 处理待删除字段
                List<String> deleteFieldNumbers = entityTpl.getDeleteFieldNumbers();
                if (HRCollUtil.isEmpty(deleteFieldNumbers)) {
                    deleteFieldNumbers = new ArrayList<>(0);
                }
                // A template with nothing to add or delete is logged and skipped, so it is not
                // saved.
                if (HRCollUtil.isEmpty(addFieldNumbers) && HRCollUtil.isEmpty(deleteFieldNumbers)) {
                    logger.warn("tplNumber:{} modify field is null", tplNumber);
                    continue;
                }
                // For a preset template, dealFields returns a new copy, and only that copy is
                // collected for saving; the loaded original is left unchanged.
                if (Boolean.TRUE.equals(dyn.getBoolean("issyspreset"))) {
                    // 系统预置模板：复制一份模板，原始模板不更新，只对复制出来的模板进行处理
                    dyn = dealFields(entityNumber, entryNumber, addFieldNumbers, deleteFieldNumbers, dyn, tplConfEntityName, true);
                    copyAndUpdDyns.add(dyn);
                } else {
                    // 用户自定义模板：直接更新
                    dealFields(entityNumber, entryNumber, addFieldNumbers, deleteFieldNumbers, dyn, tplConfEntityName, false);
                    updDyns.add(dyn);
                }
            }
            // Copies and in-place edits are saved together in a single "save" call, which produces
            // one OperationResult for the whole list.
            copyAndUpdDyns.addAll(updDyns);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", String.valueOf(true));
            HRMPOperationServiceImpl impl = new HRMPOperationServiceImpl(tplConfEntityName);
            operationResults.add(impl.localInvokeOperation("save", copyAndUpdDyns.toArray(new DynamicObject[0]), operateOption));
        }
    }

    /**
     * 处理字段
     * <p>
     * 1. 处理扩展字段
     * 2. 处理新增字段、删除字段
     * 3. 处理字段顺序
     *
     * @param entityNumber         实体编码
     * @param entryNumber          分录实体编码
     * @param addFieldNumbers      待新增字段集合
     * @param deleteFieldNumbers   待删除字段集合
     * @param dyn                  模板详情
     * @param tplConfEntityName 模板实体标识
     * @param isSysPreSet          是否是系统预置模板
     * @return DynamicObject 处理后的模板
     */
    private static DynamicObject dealFields(String entityNumber, String entryNumber, List<String> addFieldNumbers, List<String> deleteFieldNumbers, DynamicObject dyn, String tplConfEntityName, boolean isSysPreSet) {
        // 1. 处理扩展字段（新增的扩展字段加入模板字段信息的最后面）
        boolean isImportTpl = "IMPT".equals(dyn.getString("tmpltype"));
        if (isSysPreSet) {
            // The copy is a new object of the configuration entity type, filled from the loaded
            // template, and it replaces dyn for all later steps.
            DynamicObject copyDyn =
                new DynamicObject(MetadataServiceHelper.getDataEntityType(tplConfEntityName));
            HRDynamicObjectUtils.copy(dyn, copyDyn);
            // The copy uses one freshly generated id for both id and masterid, so it is saved as a
            // new record.
            long id = ID.genLongId();
            // 复制出来的模板使用新id
            copyDyn.set("id", id);
            copyDyn.set("masterid", id);
            // Worked example: number T01 and name Staff become T01_copy0001 and Staff_copy0001.
            copyDyn.set("number", dyn.getString("number").concat("_copy0001"));
            copyDyn.set("name",
                new LocaleString(copyDyn.getLocaleString("name").getLocaleValue().concat("_copy0001")));
            copyDyn.set("issyspreset", false);
            // sourcetplid links the copy to the preset, which is what queryEntityTpls uses to hide
            // the preset afterwards.
            copyDyn.set("sourcetplid", dyn.get("id"));
            dyn = copyDyn;
        }
        DynamicObjectCollection fieldDyns = dyn.getDynamicObjectCollection("tpltreeentryentity");
        boolean isEntryTpl = "hies_entry_tpl".equals(tplConfEntityName);
        // Extension fields are added and renumbered before sortField runs, so that fields added to
        // the entity since the template was built can be selected by addFieldNumbers and fall
        // inside the sorted range.
        dealExtField(entityNumber, entryNumber, isImportTpl, fieldDyns, isSysPreSet, isEntryTpl);
        // 2. 处理新增字段、删除字段
        // 3. 处理字段顺序
        sortField(entityNumber, entryNumber, addFieldNumbers, deleteFieldNumbers, isEntryTpl, fieldDyns);
        return dyn;
    }

    /**
     * 处理字段顺序
     *
     * @param entityNumber       实体编码
     * @param entryNumber        分录实体编码
     * @param addFieldNumbers    待新增字段集合
     * @param deleteFieldNumbers 待删除字段集合
     * @param isEntryTpl         是否是处理分录模板
     * @param fieldDyns          模板字段信息
     */
    private static void sortField(String entityNumber, String entryNumber, List<String> addFieldNumbers, List<String> deleteFieldNumbers, boolean isEntryTpl, DynamicObjectCollection fieldDyns) {
        // The header whose direct children get sorted is the entry header when an entry is given,
        // and the bill-head row otherwise.
        boolean isDealEntryField = HRStringUtils.isNotEmpty(entryNumber);
        Optional<DynamicObject> headerDynOpt;
        if (isDealEntryField) {
            headerDynOpt = fieldDyns.stream()
                .filter(item -> entryNumber.equals(item.getString("fieldnumber")) && entityNumber.equals(item.getString("childentity")) && !Boolean.TRUE.equals(item.getBoolean("isfield")))
                .findAny();
        } else {
            headerDynOpt = fieldDyns.stream()
                .filter(item -> HRStringUtils.isBlank(item.getString("fieldnumber")) && entityNumber.equals(item.getString("childentity")) && !Boolean.TRUE.equals(item.getBoolean("isfield")))
                .findAny();
        }
        // A template without the expected header stops the whole operation with an exception.
        if (!headerDynOpt.isPresent()) {
            throw new KDBizException("oridata error");
        }
        // These start values act as min and max sentinels; after the loop they hold the lowest and
        // highest seq among the header's direct children.
        int startSeq = 999999;
        int endSeq = 0;
        String headerId = headerDynOpt.get().getString("id");
        String entityName = headerDynOpt.get().getString("childentity");
        // 找出该实体（单据/分录）主键名，以便排除主键（分录模板不排除主键）
        String primaryKeyName = "";
        // The metadata is loaded for the header's childentity, which is always the main entity, so
        // an entry's own key is not found here.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        ISimpleProperty primaryKey = dataEntityType.getPrimaryKey();
        if (!HRObjectUtils.isEmpty(primaryKey)) {
            primaryKeyName = primaryKey.getName();
        }
        // 找出本次要处理的实体的开始序号、结束序号
        for (DynamicObject fieldDyn : fieldDyns) {
            // 不处理其他实体的字段；单据模板还不处理主键字段
            if (!headerId.equals(fieldDyn.getString("pid")) || (!isEntryTpl && headerId.equals(fieldDyn.getString("pid")) && Boolean.TRUE.equals(fieldDyn.getBoolean("isfield")) && (primaryKeyName.equals(fieldDyn.getString("fieldnumber")) || entryNumber.concat(".").concat("id").equals(fieldDyn.getString("fieldnumber"))))) {
                continue;
            }
            int seq = fieldDyn.getInt("seq");
            if (startSeq > seq) {
                startSeq = seq;
            }
            if (endSeq < seq) {
                endSeq = seq;
            }
        }
        // 根据新增字段集合、删除字段集合修改选中状态（只处理本实体的字段）
        for (DynamicObject fieldDyn : fieldDyns) {
            if (!headerId.equals(fieldDyn.getString("pid"))) {
                continue;
            }
            if (addFieldNumbers.contains(fieldDyn.getString("fieldnumber"))) {
                fieldDyn.set("isimport", true);
                fieldDyn.set("ischecked", true);
            }
            if (deleteFieldNumbers.contains(fieldDyn.getString("fieldnumber"))) {
                fieldDyn.set("isimport", false);
                fieldDyn.set("ischecked", false);
            }
        }

        // 排序指定的实体字段
        // 选中的往上排序，不选中的往下排序
        int curMaxIsImportSeq = startSeq;
        for (DynamicObject fieldDyn : fieldDyns) {
            int seq = fieldDyn.getInt("seq");
            // Rows are selected by seq position rather than by pid, so every row whose seq lies
            // inside the range is renumbered.
            if (seq < startSeq || seq > endSeq) {
                continue;
            }
            boolean isImportField = Boolean.TRUE.equals(fieldDyn.getBoolean("isimport"));
            if (isImportField) {
                fieldDyn.set("seq", curMaxIsImportSeq++);
            }
        }
        for (DynamicObject fieldDyn : fieldDyns) {
            int seq = fieldDyn.getInt("seq");
            if (seq < startSeq || seq > endSeq) {
                continue;
            }
            boolean isImportField = Boolean.TRUE.equals(fieldDyn.getBoolean("isimport"));
            // Unchecked rows continue numbering after the last checked one, which keeps the range
            // contiguous and selected fields first.
            if (!isImportField) {
                fieldDyn.set("seq", curMaxIsImportSeq);
                curMaxIsImportSeq++;
            }
        }
    }

    /**
     * 处理扩展字段（新增的扩展字段加入模板字段信息的最后面）
     *
     * @param entityNumber 实体编码
     * @param entryNumber  分录实体编码
     * @param isImportTpl  是否是导入模板
     * @param fieldDyns    模板字段信息
     * @param isSysPreSet  是否是系统预置模板
     * @param isEntryTpl   是否是处理分录模板
     */
    private static void dealExtField(String entityNumber, String entryNumber, boolean isImportTpl, DynamicObjectCollection fieldDyns, boolean isSysPreSet, boolean isEntryTpl) {
        // The size before any rows are added serves as the seq for rows appended at the very end,
        // and later shows whether anything was added.
        int fieldSize = fieldDyns.size();
        // 当前模板所有字段：entityNumber.字段编码
        Set<String> curTplFields = new HashSet<>(fieldSize);
        // 当前所有实体头信息<实体编码，<实体头key：实体编码，实体头信息>>
        // 单据头key：实体编码，分录头key：实体编码+实体头编码
        LinkedHashMap<String, LinkedHashMap<String, DynamicObject>> entityHeadMap = new LinkedHashMap<>(8);
        // 头信息根节点id集合
        Map<String, Long> entityHeadRootIdMap = new HashMap<>(8);
        // 字段头rootId
        Long rootId = null;
        //  头id
        Long headId = null;

        // Rows are classified by shape. A non-field row with a blank fieldnumber is the bill head,
        // one whose fieldnumber differs from childentity is an entry header, and one whose
        // fieldnumber equals childentity is the root; every other row is a field.
        for (DynamicObject fieldDyn : fieldDyns) {
            String fieldNumber = fieldDyn.getString("fieldnumber");
            String childEntity = fieldDyn.getString("childentity");
            if (!Boolean.TRUE.equals(fieldDyn.getBoolean("isfield"))) {
                if (HRStringUtils.isBlank(fieldNumber)) {
                    // 单据头
                    if (isSysPreSet) {
                        // 重新生成头信息的id
                        fieldDyn.set("pid", rootId);
                        headId = ID.genLongId();
                        fieldDyn.set("id", headId);
                    }
                    // 存放实体头信息
                    LinkedHashMap<String, DynamicObject> headMap = entityHeadMap.get(childEntity);
                    if (HRMapUtils.isEmpty(headMap)) {
                        headMap = new LinkedHashMap<>(8);
                        entityHeadMap.put(childEntity, headMap);
                    }
                    // The bill head is stored under the plain entity name, which is the key that
                    // later lookups use for head-level fields.
                    headMap.put(childEntity, fieldDyn);
                } else if (!childEntity.equals(fieldNumber)) {
                    // 分录头
                    if (isSysPreSet) {
                        // 重新生成头信息的id
                        fieldDyn.set("pid", rootId);
                        headId = ID.genLongId();
                        fieldDyn.set("id", headId);
                    }
                    // 存放实体头信息
                    LinkedHashMap<String, DynamicObject> headMap = entityHeadMap.get(childEntity);
                    if (HRMapUtils.isEmpty(headMap)) {
                        headMap = new LinkedHashMap<>(8);
                        entityHeadMap.put(childEntity, headMap);
                    }
                    // An entry header is stored under "entity.entry"; for example, bos_staff with
                    // entry bos_org2 becomes bos_staff.bos_org2.
                    headMap.put(childEntity.concat(".").concat(fieldNumber), fieldDyn);
                } else {
                    // 根节点
                    if (isSysPreSet) {
                        rootId = ID.genLongId();
                        fieldDyn.set("id", rootId);
                    }
                    // The root id is recorded per entity so that brand-new entry headers can be
                    // attached to it further down.
                    rootId = fieldDyn.getLong("id");
                    entityHeadRootIdMap.put(childEntity, rootId);
                }
            } else {
                // For copies, each field is relinked to the most recent header, which relies on
                // fields following their header in collection order.
                if (isSysPreSet) {
                    fieldDyn.set("pid", headId);
                }
                // 字段：记录到curTplFields
                curTplFields.add(childEntity.concat(".").concat(fieldNumber));
            }

        }

        // 实体头key集合
        List<String> headKeySorts = new ArrayList<>(8);
        // This flattened list keeps every header key in tree order, so the next header after any
        // given one can be found by index.
        for (Map.Entry<String, LinkedHashMap<String, DynamicObject>> entityHeadEntry : entityHeadMap.entrySet()) {
            headKeySorts.addAll(entityHeadEntry.getValue().keySet());
        }
        int headSize = headKeySorts.size();
        // New rows reuse the type of the first existing row, so the tree must not be empty.
        DynamicObjectType fieldEntityType = fieldDyns.get(0).getDataEntityType();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // 找出实体所有字段
        List<EntityItem<?>> newItems = TemplateEntityFieldUtil.filterEntityItems(mainEntityType, isImportTpl);
        // For query entities, every named property that is not a join counts; for other entities,
        // only properties TemplateEntityFieldUtil accepts for import count.
        List<IDataEntityProperty> matchProperties = mainEntityType.getAllFields().values().stream()
            .filter(prop -> prop.getName() != null && ((mainEntityType instanceof QueryEntityType && !(prop instanceof JoinProperty)) || TemplateEntityFieldUtil.newInstance().isPropertyImport(newItems, prop))).collect(Collectors.toList());
        // 筛选出当前扩展字段集合
        Set<IDataEntityProperty> extFields = matchProperties.stream().filter(item -> {
            String curEntityNumber;
            IDataEntityType parent = item.getParent();
            // A property whose parent has no parent belongs to the bill head. Entry templates
            // ignore such properties, and for an entry template only properties of the requested
            // entry are kept.
            if (HRObjectUtils.isEmpty(parent.getParent())) {
                // 单表头实体设置扩展字段，分录模板不处理
                if (isEntryTpl) {
                    return false;
                }
                curEntityNumber = parent.getName();
            } else {
                // 子表实体名
                if (isEntryTpl && !parent.getName().equals(entryNumber)) {
                    // 分录模板 处理分录字段
                    return false;
                }
                // 头实体名
                curEntityNumber = parent.getParent().getName();
            }
            // entityNumber.字段编码
            String curFieldKey = curEntityNumber.concat(".").concat(item.getName());
            // Only properties that are not yet in the tree count as extension fields; for example,
            // bos_staff.newfield is kept when no row carries that key.
            return !curTplFields.contains(curFieldKey);
        }).collect(Collectors.toSet());

        // 基本字段加入模板字段集合
        LinkedHashMap<String, Set<IDataEntityProperty>> newEntryMap = new LinkedHashMap<>(8);
        for (IDataEntityProperty extFieldProperty : extFields) {
            String curEntityNumber;
            IDataEntityType parent = extFieldProperty.getParent();
            String curHeadKey;
            if (HRObjectUtils.isEmpty(parent.getParent())) {
                // 单据头 先获取实体头信息,若没有，存入newEntryMap
                curEntityNumber = parent.getName();
                curHeadKey = curEntityNumber;
            } else {
                // 分录头 先获取实体头信息,若没有，新分录头放在最后
                curEntityNumber = parent.getParent().getName();
                curHeadKey = curEntityNumber.concat(".").concat(parent.getName());
            }
            // The main entity must already have a root in the tree; a missing header only means
            // the entry itself is new.
            DynamicObject dynamicObject = entityHeadMap.get(curEntityNumber).get(curHeadKey);
            if (dynamicObject == null) {
                // Fields of an entry that has no header yet are grouped per "entity.entry" key,
                // and each group gets a new header after this loop.
                Set<IDataEntityProperty> allEntryExtFields = newEntryMap.get(curHeadKey);
                if (HRCollUtil.isEmpty(allEntryExtFields)) {
                    allEntryExtFields = new HashSet<>(8);
                    newEntryMap.put(curHeadKey, allEntryExtFields);
                }
                allEntryExtFields.add(extFieldProperty);
                continue;
            }
            // New extension fields are added unchecked and not mandatory, so they appear in the
            // template without being imported until selected.
            DynamicObject newDyn = new DynamicObject(fieldEntityType);
            newDyn.set("fieldnumber", extFieldProperty.getName());
            newDyn.set("isimport", false);
            newDyn.set("ismustinput", false);
            newDyn.set("isfield", true);
            newDyn.set("childentity", curEntityNumber);
            initBdFormatConfig(newDyn, extFieldProperty, isImportTpl);
            newDyn.set("pid", dynamicObject.get("id"));
            // A field under the last header goes to the end (seq = fieldSize). Otherwise it takes
            // a seq just before the next header's row, and the stable sort below places it after
            // any existing row with that seq.
            int curHeadKeyIndex = headKeySorts.indexOf(curHeadKey);
            if (curHeadKeyIndex == headSize - 1) {
                newDyn.set("seq", fieldSize);
            } else {
                String nextHeadKey = headKeySorts.get(curHeadKeyIndex + 1);
                // 插到下一个头信息之前
                if (nextHeadKey.contains(".")) {
                    dynamicObject = entityHeadMap.get(curEntityNumber).get(nextHeadKey);
                    newDyn.set("seq", dynamicObject.getInt("seq") - 1);
                } else {
                    dynamicObject = entityHeadMap.get(nextHeadKey).get(nextHeadKey);
                    // The next key belongs to another entity, whose root row sits just before its
                    // head row, so subtracting two lands on the last row of the current block.
                    newDyn.set("seq", dynamicObject.getInt("seq") - 2);
                }
            }
            fieldDyns.add(newDyn);
        }
        // 新增分录加在最后
        List<String> headRootKeySorts = new ArrayList<String>(entityHeadMap.keySet());
        int curHeadRootSize = headRootKeySorts.size();
        for (Map.Entry<String, Set<IDataEntityProperty>> allExtEntry : newEntryMap.entrySet()) {
            String key = allExtEntry.getKey();
            Set<IDataEntityProperty> allExtEntryFieldPropertys = allExtEntry.getValue();
            // Keys in newEntryMap always have the form "entity.entry", so the split yields exactly
            // two parts.
            String[] split = key.split("\\.");
            String curEntityNumber = split[0];
            String curEntryKey = split[1];
            // 新增分录/子表头信息
            Long curHeadId = ID.genLongId();
            DynamicObject entryHeadDyn = new DynamicObject(fieldEntityType);
            entryHeadDyn.set("fieldnumber", curEntryKey);
            entryHeadDyn.set("isimport", false);
            entryHeadDyn.set("ismustinput", false);
            entryHeadDyn.set("isfield", false);
            entryHeadDyn.set("childentity", curEntityNumber);
            // The new entry header hangs under the entity's root row that was recorded during the
            // scan.
            entryHeadDyn.set("pid", entityHeadRootIdMap.get(curEntityNumber));
            int curHeadRootKeyIndex = headRootKeySorts.indexOf(curEntityNumber);
            int seq;
            // A new entry goes to the end when its entity is the last one; otherwise it goes just
            // before the next entity's first header.
            if (curHeadRootKeyIndex == curHeadRootSize - 1) {
                seq = fieldSize;
            } else {
                LinkedHashMap<String, DynamicObject> nextEntityMap = entityHeadMap.get(headRootKeySorts.get(curHeadRootKeyIndex + 1));
                DynamicObject nextEntityFirstDyn = nextEntityMap.values().iterator().next();
                // 分录多放一个头，所以要多减去
                seq = nextEntityFirstDyn.getInt("seq") - 2;
            }
            entryHeadDyn.set("seq", seq);
            entryHeadDyn.set("id", curHeadId);
            fieldDyns.add(entryHeadDyn);

            // 分录id
            DynamicObject entryIdDyn = new DynamicObject(fieldEntityType);
            entryIdDyn.set("fieldnumber", curEntryKey.concat(".id"));
            entryIdDyn.set("isimport", false);
            entryIdDyn.set("ismustinput", false);
            entryIdDyn.set("isfield", true);
            entryIdDyn.set("childentity", curEntityNumber);
            entryIdDyn.set("pid", curHeadId);
            // The header, the id row and the fields all share one seq, and the stable sort keeps
            // their insertion order: header, id, then fields.
            entryIdDyn.set("seq", seq);
            fieldDyns.add(entryIdDyn);

            // 分录字段
            for (IDataEntityProperty extFieldProperty : allExtEntryFieldPropertys) {
                DynamicObject newDyn = new DynamicObject(fieldEntityType);
                newDyn.set("fieldnumber", extFieldProperty.getName());
                newDyn.set("isimport", false);
                newDyn.set("ismustinput", false);
                newDyn.set("isfield", true);
                newDyn.set("childentity", curEntityNumber);
                initBdFormatConfig(newDyn, extFieldProperty, isImportTpl);
                newDyn.set("pid", curHeadId);
                newDyn.set("seq", seq);
                fieldDyns.add(newDyn);
            }
        }
        // Rows are renumbered only when something was added. The items are sorted by seq and
        // numbered from 1, and because the row objects are shared, the new seq values also land in
        // the caller's collection.
        if (fieldDyns.size() > fieldSize) {
            fieldDyns = fieldDyns.stream().sorted(Comparator.comparingInt(item -> item.getInt("seq"))).collect(Collectors.toCollection(DynamicObjectCollection::new));
            AtomicInteger seq = new AtomicInteger(1);
            fieldDyns.forEach(item -> item.set("seq", seq.getAndIncrement()));
        }
    }

    /**
     * 设置基础资料字段的数据格式化配置
     *
     * @param fieldEntry      新增字段项
     * @param fldProperty     字段属性
     * @param isImport        true:导入 false:导出
     */
    private static void initBdFormatConfig(DynamicObject fieldEntry,
                                           IDataEntityProperty fldProperty, boolean isImport) {
        // Only the attribute that matches the template's direction is set: exptattr for export and
        // imptattr for import.
        Map<String, Object> formatConfig;
        if (!isImport) {
            formatConfig =
                    TemplateEntityFieldUtil.getExptInitF7BdFormatConfig(fldProperty);
            // When the field has no format configuration, the attribute is left unset on the new
            // row.
            if (formatConfig != null) {
                fieldEntry.set("exptattr", formatConfig.get("val"));
            }
        } else {
            // The import branch mirrors the export one, using the import variant of the format
            // lookup and its "val" entry.
            formatConfig = TemplateEntityFieldUtil.getImptInitF7BdFormatConfig(fldProperty);
            if (formatConfig != null) {
                fieldEntry.set("imptattr", formatConfig.get("val"));
            }
        }
    }

}
