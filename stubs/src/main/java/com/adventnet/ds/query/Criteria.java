/*
 * toSQL walks AND/OR trees left to right, so parameters are added in the same order as their ?
 * marks. An empty IN becomes 1=0 and an empty NOT IN 1=1, a null value becomes IS NULL (IS NOT
 * NULL for not equal), and case-insensitive string checks wrap both sides in UPPER. matches
 * applies the condition to a Row. It compares numbers as doubles, so 5 and 5L are equal, and
 * booleans as text ignoring case.
 */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the platform's query condition: a comparison of a column with a value, or two
 * conditions joined by AND or OR. Comparators: 0 equal, 1 not equal, 4 greater, 5 greater or equal,
 * 6 less or equal, 7 less, 8 in, 9 not in (the value a collection or an array).
 */
public class Criteria {
    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    private String operator;
    private Criteria left;
    private Criteria right;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(String operator, Criteria left, Criteria right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Criteria and(Criteria criteria) {
        return new Criteria("AND", this, criteria);
    }

    public Criteria or(Criteria criteria) {
        return new Criteria("OR", this, criteria);
    }

    /** The table of the first column that the condition names. */
    public String getTableName() {
        return operator == null ? column.getTableAlias() : left.getTableName();
    }

    /** The condition as SQL, its values added to params in order. */
    public String toSQL(List<Object> params) {
        if (operator != null) {
            return "(" + left.toSQL(params) + " " + operator + " " + right.toSQL(params) + ")";
        }
        String expression = column.toExpression();
        if (comparator == 8 || comparator == 9) {
            List<Object> values = toList(value);
            if (values.isEmpty()) {
                return comparator == 8 ? "1=0" : "1=1";
            }
            params.addAll(values);
            String marks = String.join(",", java.util.Collections.nCopies(values.size(), "?"));
            return expression + (comparator == 8 ? " IN (" : " NOT IN (") + marks + ")";
        }
        if (value == null) {
            return expression + (comparator == 1 ? " IS NOT NULL" : " IS NULL");
        }
        String mark = "?";
        if (!caseSensitive && value instanceof String) {
            expression = "UPPER(" + expression + ")";
            mark = "UPPER(?)";
        }
        params.add(value);
        return expression + " " + sqlOperator() + " " + mark;
    }

    private String sqlOperator() {
        switch (comparator) {
            case 0: return "=";
            case 1: return "<>";
            case 4: return ">";
            case 5: return ">=";
            case 6: return "<=";
            case 7: return "<";
            default: throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
    }

    /** Whether a row that a data object holds meets the condition. */
    public boolean matches(Row row) {
        if (operator != null) {
            return operator.equals("AND") ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        }
        Object rowValue = row.get(column.getColumnName());
        if (comparator == 8 || comparator == 9) {
            boolean found = toList(value).stream().anyMatch(listed -> compare(rowValue, listed) == 0);
            return found == (comparator == 8);
        }
        if (value == null || rowValue == null) {
            return (value == rowValue) == (comparator != 1);
        }
        int result = compare(rowValue, value);
        switch (comparator) {
            case 0: return result == 0;
            case 1: return result != 0;
            case 4: return result > 0;
            case 5: return result >= 0;
            case 6: return result <= 0;
            case 7: return result < 0;
            default: throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
    }

    private int compare(Object first, Object second) {
        if (first instanceof Number && second instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        if (first instanceof Boolean || second instanceof Boolean) {
            return String.valueOf(first).equalsIgnoreCase(String.valueOf(second)) ? 0 : 1;
        }
        return caseSensitive ? String.valueOf(first).compareTo(String.valueOf(second)) : String.valueOf(first).compareToIgnoreCase(String.valueOf(second));
    }

    private static List<Object> toList(Object values) {
        if (values instanceof Collection) {
            return new ArrayList<>((Collection<?>) values);
        }
        if (values != null && values.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(values); i++) {
                list.add(Array.get(values, i));
            }
            return list;
        }
        return new ArrayList<>(Arrays.asList(values));
    }
}
