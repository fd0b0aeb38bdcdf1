/*
 * Stand-in for the host platform: entity metadata, read once from the classpath resource
 * metadata/<number>.txt. One line an entity, "key=field,field,...": the first line is the main
 * entity and each next line one of its entries. Every entity has the primary key "id" without
 * listing it; "field:other" is a basedata field referring to entity "other"; a field ending in "!"
 * is read-only, filled by the platform.
 */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;

/**
 * 实体元数据缓存
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        return CACHE.computeIfAbsent(number, EntityMetadataCache::read);
    }

    private static MainEntityType read(String number) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".txt");
        if (in == null) {
            throw new KDBizException("entity " + number + " does not exist");
        }
        List<String> lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
            .filter(line -> !line.trim().isEmpty()).collect(Collectors.toList());
        MainEntityType main = null;
        for (String line : lines) {
            String key = line.substring(0, line.indexOf('=')).trim();
            EntityType type;
            if (main == null) {
                main = new MainEntityType(key);
                type = main;
            } else {
                type = new EntityType(key, main);
                main.getAllEntities().put(key, type);
                main.getProperties().put(key, new DynamicCollectionProperty(key, main));
            }
            type.getProperties().put("id", new DynamicSimpleProperty("id", type, true));
            for (String field : line.substring(line.indexOf('=') + 1).split(",")) {
                boolean readOnly = field.trim().endsWith("!");
                String[] parts = field.replace("!", "").trim().split(":");
                DynamicSimpleProperty property = parts.length > 1
                    ? new BasedataProp(parts[0], type, readOnly) : new DynamicSimpleProperty(parts[0], type, readOnly);
                type.getProperties().put(parts[0], property);
                main.getAllFields().put(parts[0], property);
            }
        }
        return main;
    }
}
