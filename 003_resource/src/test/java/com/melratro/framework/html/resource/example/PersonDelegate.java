/*
 * Keeps persons in memory behind the generic CRUD delegate interface. The search methods build a
 * predicate with equal, containing, where or an inline any-match and pass it to select, which
 * filters and sorts on several keys. find, quickSearch and zoom then cut a page from that result,
 * and the count methods rerun the same filter without paging. update and delete call getVO first,
 * so an unknown id raises IllegalArgumentException.
 */
package com.melratro.framework.html.resource.example;

import com.melratro.framework.html.dto.FieldWrapper;
import com.melratro.framework.html.generic.ejb.GenericCRUDOperationsDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The example's delegate: keeps the persons in memory. */
public class PersonDelegate implements GenericCRUDOperationsDelegate<PersonVO> {

    /**
     * TreeMap keeps ids ascending, so findAll and unsorted search results come out in id order.
     */
    private final Map<Long, PersonVO> persons = new TreeMap<>();
    private final AtomicLong ids = new AtomicLong();

    private List<PersonVO> select(Predicate<PersonVO> filter, List<String> orderBy, List<Boolean> asc) {
        List<PersonVO> found = persons.values().stream().filter(filter).collect(Collectors.toList());
        // Sorts once per key, from the last key to the first. List.sort is stable, so the first
        // key dominates and later keys only break its ties. Example: orderBy [city, name] sorts by
        // name and then by city, which gives names in order within each city.
        for (int i = orderBy.size() - 1; i >= 0; i--) {
            String property = orderBy.get(i);
            if (!property.isEmpty()) {
                Comparator<PersonVO> order = Comparator.comparing(p -> p.property(property));
                // A missing asc entry means ascending; only an explicit false reverses that key.
                found.sort(i < asc.size() && !asc.get(i) ? order.reversed() : order);
            }
        }
        return found;
    }

    private static List<PersonVO> page(List<PersonVO> found, int start, int max) {
        // A start past the end, or a max of 0, gives an empty list.
        return found.stream().skip(start).limit(max).collect(Collectors.toList());
    }

    private static Predicate<PersonVO> equal(List<String> properties, List<String> values) {
        return p -> {
            for (int i = 0; i < properties.size(); i++) {
                // Empty property names are skipped, and values needs an entry for each index. The
                // comparison is against PersonVO.property text, so an id matches as its decimal
                // string.
                if (!properties.get(i).isEmpty() && !values.get(i).equals(p.property(properties.get(i)))) {
                    return false;
                }
            }
            return true;
        };
    }

    private static Predicate<PersonVO> containing(List<String> properties, List<String> values) {
        return p -> {
            for (int i = 0; i < properties.size(); i++) {
                // Tests for a substring of the property text. Unlike equal, an empty name is not
                // skipped: it falls back to name. An empty value matches every person.
                if (!String.valueOf(p.property(properties.get(i))).contains(values.get(i))) {
                    return false;
                }
            }
            return true;
        };
    }

    /** A where clause of the form property=value. */
    private static Predicate<PersonVO> where(String whereClause) {
        // The limit of 2 keeps any later '=' in the value, so city=a=b gives city and a=b. A
        // clause without '=' throws ArrayIndexOutOfBoundsException on pair[1].
        String[] pair = whereClause.split("=", 2);
        return equal(Arrays.asList(pair[0].trim()), Arrays.asList(pair[1].trim()));
    }

    @Override
    public List<PersonVO> find(int start, int max, List<String> properties, List<String> values, List<String> orderBy,
            List<Boolean> asc, boolean fullObject) {
        return page(select(equal(properties, values), orderBy, asc), start, max);
    }

    @Override
    public Integer findCount(List<String> properties, List<String> values) {
        return select(equal(properties, values), List.of(), List.of()).size();
    }

    @Override
    public List<PersonVO> findAll() {
        return new ArrayList<>(persons.values());
    }

    @Override
    public Integer findAllCount() {
        return persons.size();
    }

    @Override
    public List<PersonVO> searchByParam(FieldWrapper fw) {
        return select(where(fw.getWhereClause()), List.of(), List.of());
    }

    @Override
    public Integer searchByParamCount(String whereClause) {
        return select(where(whereClause), List.of(), List.of()).size();
    }

    @Override
    public PersonVO getVO(long id, boolean fullObject) {
        PersonVO person = persons.get(id);
        if (person == null) {
            throw new IllegalArgumentException("Person " + id + " not found");
        }
        return person;
    }

    @Override
    public List<PersonVO> quickSearch(int start, int max, String searchProperties, String value,
            List<String> orderProperties, List<Boolean> orderAsc) {
        List<String> properties = Arrays.asList(searchProperties.split(","));
        // Properties are split on commas without trimming. A person matches if any listed property
        // contains value, case-sensitively.
        Predicate<PersonVO> any = p -> properties.stream().anyMatch(s -> String.valueOf(p.property(s)).contains(value));
        return page(select(any, orderProperties, orderAsc), start, max);
    }

    @Override
    public Integer quickSearchCount(String searchProperties, String value) {
        // Paging from 0 with Integer.MAX_VALUE keeps every match, so the size is the full count.
        return quickSearch(0, Integer.MAX_VALUE, searchProperties, value, List.of(), List.of()).size();
    }

    @Override
    public List<PersonVO> zoom(int start, int max, List<String> searchProperties, List<String> values,
            List<String> orderProperties, List<Boolean> orderAsc) {
        return page(select(containing(searchProperties, values), orderProperties, orderAsc), start, max);
    }

    @Override
    public Integer zoomCount(List<String> searchProperties, List<String> values) {
        return select(containing(searchProperties, values), List.of(), List.of()).size();
    }

    @Override
    public List<PersonVO> typeahead(int start, int max, List<String> searchProperties, List<String> values,
            List<String> orderProperties, List<Boolean> orderAsc) {
        return zoom(start, max, searchProperties, values, orderProperties, orderAsc);
    }

    @Override
    public synchronized PersonVO save(PersonVO vo) {
        if (vo.getName() == null) {
            throw new IllegalArgumentException("name is mandatory");
        }
        vo.setId(ids.incrementAndGet());
        persons.put(vo.getId(), vo);
        return vo;
    }

    @Override
    public List<PersonVO> batchSave(List<PersonVO> vos) {
        // A nameless element throws midway and leaves the earlier elements stored with ids. The
        // returned list is the argument itself.
        vos.forEach(this::save);
        return vos;
    }

    @Override
    public PersonVO update(PersonVO vo) {
        // Called only for its not-found exception; after it, the stored object is replaced by vo.
        getVO(vo.getId(), false);
        persons.put(vo.getId(), vo);
        return vo;
    }

    @Override
    public void delete(long id) {
        persons.remove(getVO(id, false).getId());
    }
}
