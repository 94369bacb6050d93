/* Part of the AppServer stand-in: the row filter of a DBO query, read from the WHERE and BY phrases the REST DBO
 * connector builds (a quote inside a quoted value is doubled): comparisons (=, <>, <, <=, >, >=, MATCHES with * and .
 * wildcards) of a field and a value, joined with AND, OR, NOT and parentheses; text compares without regard to case.
 * It is evaluated on rows kept in memory. */
package standin.appserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WhereClause {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"]|\"\")*\"|'(?:[^']|'')*'|<>|<=|>=|[=<>()]|[^\\s=<>()]+)");

    private final List<String> tokens = new ArrayList<>();
    private int next;

    private WhereClause(String where) {
        Matcher matcher = TOKEN.matcher(where);
        while (matcher.find() && !matcher.group(1).isEmpty()) {
            tokens.add(matcher.group(1));
        }
    }

    /** The filter of a WHERE phrase; a blank one keeps every row. */
    static Predicate<Map<String, Object>> parse(String where) {
        if (where == null || where.trim().isEmpty()) {
            return row -> true;
        }
        WhereClause clause = new WhereClause(where);
        Predicate<Map<String, Object>> filter = clause.or();
        if (clause.next < clause.tokens.size()) {
            throw new IllegalArgumentException("Unexpected " + clause.tokens.get(clause.next) + " in " + where);
        }
        return filter;
    }

    /** The order of a BY phrase such as " BY name DESCENDING BY code". */
    static Comparator<Map<String, Object>> order(String by) {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        if (by == null) {
            return order;
        }
        for (String part : by.trim().split("(?i)\\s*\\bBY\\s+")) {
            if (!part.isEmpty()) {
                String[] words = part.trim().split("\\s+");
                Comparator<Map<String, Object>> field = (a, b) -> compare(a.get(words[0].toLowerCase()), b.get(words[0].toLowerCase()));
                order = order.thenComparing(words.length > 1 && words[1].toUpperCase().startsWith("DESC") ? field.reversed() : field);
            }
        }
        return order;
    }

    private boolean accept(String word) {
        if (next < tokens.size() && tokens.get(next).equalsIgnoreCase(word)) {
            next++;
            return true;
        }
        return false;
    }

    private String take() {
        if (next >= tokens.size()) {
            throw new IllegalArgumentException("Incomplete WHERE phrase");
        }
        return tokens.get(next++);
    }

    private Predicate<Map<String, Object>> or() {
        Predicate<Map<String, Object>> filter = and();
        while (accept("or")) {
            filter = filter.or(and());
        }
        return filter;
    }

    private Predicate<Map<String, Object>> and() {
        Predicate<Map<String, Object>> filter = factor();
        while (accept("and")) {
            filter = filter.and(factor());
        }
        return filter;
    }

    private Predicate<Map<String, Object>> factor() {
        if (accept("not")) {
            return factor().negate();
        }
        if (accept("(")) {
            Predicate<Map<String, Object>> inner = or();
            accept(")");
            return inner;
        }
        String field = take().toLowerCase();
        String operator = take().toUpperCase();
        boolean parenthesis = accept("(");
        String literal = literal(take());
        if (parenthesis) {
            accept(")");
        }
        if (operator.equals("MATCHES")) {
            StringBuilder regex = new StringBuilder();
            for (char c : literal.toCharArray()) {
                // The tilde escape of ABL MATCHES, which makes a following * or . literal, is not
                // handled in this stub: a tilde is matched as an ordinary character, and the
                // wildcard after it still acts as a wildcard.
                regex.append(c == '*' ? ".*" : c == '.' ? "." : Pattern.quote(String.valueOf(c)));
            }
            Pattern glob = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
            return row -> glob.matcher(String.valueOf(row.get(field))).matches();
        }
        return row -> {
            int result = compare(row.get(field), literal);
            switch (operator) {
            case "=":
                return result == 0;
            case "<>":
                return result != 0;
            case "<":
                return result < 0;
            case "<=":
                return result <= 0;
            case ">":
                return result > 0;
            case ">=":
                return result >= 0;
            default:
                // Only the symbol operators are known here. ABL also accepts the word forms EQ,
                // NE, LT, LE, GT and GE, and operators such as BEGINS, but in this stub they all
                // end here. The exception comes only when a row is tested, not when the phrase is
                // parsed.
                throw new IllegalArgumentException("Unknown operator " + operator);
            }
        };
    }

    private static String literal(String token) {
        if (token.startsWith("\"") || token.startsWith("'")) {
            String quote = token.substring(0, 1);
            return token.substring(1, token.length() - 1).replace(quote + quote, quote);
        }
        return token;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object value, Object other) {
        if (value == null || other == null) {
            return value == null ? (other == null ? 0 : -1) : 1;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).compareTo(new BigDecimal(other.toString().trim()));
        }
        if (value instanceof Comparable && value.getClass().isInstance(other) && !(value instanceof String)) {
            return ((Comparable) value).compareTo(other);
        }
        return value.toString().compareToIgnoreCase(other.toString());
    }
}
