package stub.azure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates, for AzureStandIn's Log Analytics, the part of the Kusto query language the Azure
 * jobs' queries use over the rows of a workspace's tables: a table or "union withsource=COL *",
 * then "| where" (and, or, not, ==, !=, =~, <, <=, >, >=, in, !in, contains, has, startswith),
 * "| project" and "| extend" (NAME = expression, split(), tostring(), toreal(), [index],
 * arithmetic), "| summarize" (count(), dcount(), sum(), min(), max(), avg() by columns),
 * "| order by" / "sort by", "| take" / "limit" and "| distinct", with ago(), now(),
 * datetime() and todatetime(). The connection-stage queries of the WVD jobs add: "let" of a
 * scalar, a tabular expression (or datatable) and a function with parameters; "| as",
 * "| join kind=leftsemi/inner/innerunique/leftouter (...) on COL" (the right side's duplicate
 * columns named COL1), "| project-away", "| mv-expand" of a bag, "| evaluate bag_unpack()",
 * summarize arg_min(COL, *), and iif(), case(), coalesce(), isnotnull(), datetime_diff(),
 * trim_start(), trim_end(), pack(), pack_all(), bag_keys(), bag_remove_keys(), dynamic(),
 * prev() and bag[key]. Resource Graph (AzureStandIn) adds: has as a whole term, !has, endswith,
 * isnull(), array_length(), strcat(), now(-365d), and "project a.b" naming the column a_b.
 * Anything else is refused with an error, as the service refuses a query
 * it cannot parse.
 */
public class Kql {
	/** The result of a query: its column names and rows. */
	public static class Result {
		public final List<String> columns;
		public final List<Map<String, Object>> rows;

		Result(List<String> columns, List<Map<String, Object>> rows) {
			this.columns = columns;
			this.rows = rows;
		}
	}

	/** A let-bound function: its parameter names and its body. */
	static class Function {
		final List<String> params;
		final String body;

		Function(List<String> params, String body) {
			this.params = params;
			this.body = body;
		}
	}

	private final JsonObject tables;
	/** The time the query runs: "now" of the data and of datetime_diff() alike. */
	private final Instant now = Instant.now();
	/** The names "let" and "as" bind: a Result, a Function or a scalar value. */
	private final Map<String, Object> lets = new HashMap<>();
	/** The row before the one project or extend evaluates, for prev(). */
	private Map<String, Object> previous;

	public Kql(JsonObject tables) {
		this.tables = tables;
	}

	public Result run(String query) {
		// "let NAME = ...;" statements, then the query
		List<String> statements = split(query.trim(), ';');
		for (String st : statements.subList(0, statements.size() - 1))
			let(st.trim());
		List<String> stages = split(statements.get(statements.size() - 1).trim(), '|');
		List<String> cols = new ArrayList<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		String source = stages.get(0).trim();
		if (source.startsWith("union ")) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("union\\s+withsource\\s*=\\s*(\\w+)\\s+\\*").matcher(source);
			if (!m.matches())
				throw new IllegalArgumentException("Unsupported union: " + source);
			cols.add(m.group(1));
			for (String t : tables.keySet())
				load(t, m.group(1), cols, rows);
		} else if (source.matches("\\w+") && lets.get(source) instanceof Result) {
			cols.addAll(((Result) lets.get(source)).columns);
			rows.addAll(((Result) lets.get(source)).rows);
		} else if (source.matches("\\w+")) {
			load(source, null, cols, rows);
		} else if (source.matches("(?s)\\w+\\s*\\(.*\\)") && lets.get(source.substring(0, source.indexOf('(')).trim()) instanceof Function) {
			// a let-bound tabular function: its body with the parameters bound to the arguments
			Function f = (Function) lets.get(source.substring(0, source.indexOf('(')).trim());
			List<String> args = split(source.substring(source.indexOf('(') + 1, source.length() - 1), ',');
			for (int k = 0; k < f.params.size(); k++)
				lets.put(f.params.get(k), scalar(args.get(k)));
			Result r = run(f.body);
			for (String p : f.params)
				lets.remove(p);
			cols.addAll(r.columns);
			rows.addAll(r.rows);
		} else if (source.startsWith("datatable")) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)datatable\\s*\\((.*?)\\)\\s*\\[(.*)\\]").matcher(source);
			if (!m.matches())
				throw new IllegalArgumentException("Unsupported datatable: " + source);
			// The declared column types are dropped, and each value keeps the type of its own
			// literal. The service converts the values to the declared types.
			for (String c : split(m.group(1), ','))
				cols.add(c.split(":")[0].trim());
			List<String> values = split(m.group(2), ',');
			for (int k = 0; k + cols.size() <= values.size(); k += cols.size()) {
				Map<String, Object> r = new LinkedHashMap<>();
				for (int c = 0; c < cols.size(); c++)
					r.put(cols.get(c), scalar(values.get(k + c)));
				rows.add(r);
			}
		} else
			throw new IllegalArgumentException("Unsupported source: " + source);
		for (int i = 1; i < stages.size(); i++) {
			String s = stages.get(i).trim();
			String op = s.split("\\s+")[0];
			String rest = s.substring(op.length()).trim();
			if (op.equals("where")) {
				Expr e = new Parser(rest).parseAll();
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, Object> r : rows)
					if (Boolean.TRUE.equals(e.eval(r)))
						out.add(r);
				rows = out;
			} else if (op.equals("project") || op.equals("extend")) {
				List<String[]> items = new ArrayList<>();
				List<Expr> exprs = new ArrayList<>();
				for (String item : split(rest, ',')) {
					Parser p = new Parser(item);
					String name = p.assignedName();
					Expr e = p.parseAll();
					if (name == null && item.trim().matches("\\w+(\\.\\w+)+"))
						name = item.trim().replace('.', '_'); // a dotted path: properties_diskSizeGB
					if (name == null)
						name = e instanceof Column ? ((Column) e).name : "Column" + (items.size() + 1);
					items.add(new String[] { name });
					exprs.add(e);
				}
				List<String> newCols = op.equals("extend") ? new ArrayList<>(cols) : new ArrayList<>();
				for (String[] n : items)
					if (!newCols.contains(n[0]))
						newCols.add(n[0]);
				List<Map<String, Object>> out = new ArrayList<>();
				previous = null;
				for (Map<String, Object> r : rows) {
					Map<String, Object> o = op.equals("extend") ? new LinkedHashMap<>(r) : new LinkedHashMap<>();
					for (int k = 0; k < items.size(); k++)
						o.put(items.get(k)[0], exprs.get(k).eval(r));
					out.add(o);
					previous = r;
				}
				cols = newCols;
				rows = out;
			} else if (op.equals("summarize")) {
				int by = indexOfWord(rest, "by");
				List<String> aggItems = split(by < 0 ? rest : rest.substring(0, by), ',');
				List<String> byItems = by < 0 ? new ArrayList<>() : split(rest.substring(by + 2), ',');
				List<String> byNames = new ArrayList<>();
				List<Expr> byExprs = new ArrayList<>();
				for (String b : byItems) {
					Parser p = new Parser(b);
					String name = p.assignedName();
					Expr e = p.parseAll();
					byNames.add(name != null ? name : e instanceof Column ? ((Column) e).name : "by" + byNames.size());
					byExprs.add(e);
				}
				List<String> aggNames = new ArrayList<>();
				List<Call> aggs = new ArrayList<>();
				String argMin = null;
				for (String a : aggItems) {
					// arg_min(COL, *): the columns of the row of the group with the least COL
					java.util.regex.Matcher am = java.util.regex.Pattern.compile("\\s*arg_min\\s*\\(\\s*(\\w+)\\s*,\\s*\\*\\s*\\)\\s*").matcher(a);
					if (am.matches()) {
						argMin = am.group(1);
						continue;
					}
					Parser p = new Parser(a);
					String name = p.assignedName();
					Expr e = p.parseAll();
					if (!(e instanceof Call))
						throw new IllegalArgumentException("Unsupported aggregate: " + a);
					Call c = (Call) e;
					aggNames.add(name != null ? name : c.fn + "_" + (c.args.isEmpty() ? "" : ((Column) c.args.get(0)).name));
					aggs.add(c);
				}
				Map<List<Object>, List<Map<String, Object>>> groups = new LinkedHashMap<>();
				for (Map<String, Object> r : rows) {
					List<Object> key = new ArrayList<>();
					for (Expr e : byExprs)
						key.add(e.eval(r));
					groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
				}
				// With no by columns and no input rows, no group exists, so this stub answers no
				// row. The service answers one row, with count() as 0.
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map.Entry<List<Object>, List<Map<String, Object>>> g : groups.entrySet()) {
					Map<String, Object> o = new LinkedHashMap<>();
					for (int k = 0; k < byNames.size(); k++)
						o.put(byNames.get(k), g.getKey().get(k));
					if (argMin != null) {
						Map<String, Object> least = null;
						for (Map<String, Object> r : g.getValue())
							if (least == null || compare(new Column(argMin).eval(r), least.get(argMin)) < 0)
								least = r;
						o.put(argMin, least.get(argMin));
						for (Map.Entry<String, Object> e : least.entrySet())
							o.putIfAbsent(e.getKey(), e.getValue());
					}
					for (int k = 0; k < aggs.size(); k++)
						o.put(aggNames.get(k), aggregate(aggs.get(k), g.getValue()));
					out.add(o);
				}
				List<String> inCols = cols;
				cols = new ArrayList<>(byNames);
				if (argMin != null) {
					cols.add(argMin);
					for (String c : inCols)
						if (!cols.contains(c))
							cols.add(c);
				}
				cols.addAll(aggNames);
				rows = out;
			} else if (op.equals("order") || op.equals("sort")) {
				if (!rest.startsWith("by"))
					throw new IllegalArgumentException("Unsupported: " + s);
				Comparator<Map<String, Object>> cmp = null;
				for (String item : split(rest.substring(2), ',')) {
					String t = item.trim();
					boolean asc = t.endsWith(" asc");
					t = t.replaceAll("\\s+(asc|desc)$", "");
					Expr e = new Parser(t).parseAll();
					Comparator<Map<String, Object>> c = (a, b) -> compare(e.eval(a), e.eval(b));
					if (!asc)
						c = c.reversed();
					cmp = cmp == null ? c : cmp.thenComparing(c);
				}
				rows = new ArrayList<>(rows);
				rows.sort(cmp);
			} else if (op.equals("take") || op.equals("limit")) {
				int n = Integer.parseInt(rest);
				rows = new ArrayList<>(rows.subList(0, Math.min(n, rows.size())));
			} else if (op.equals("distinct")) {
				List<String> names = new ArrayList<>();
				// "distinct *" is read as one column named *, so each row becomes a single null
				// column. The service keeps the whole distinct rows.
				for (String c : split(rest, ','))
					names.add(c.trim());
				Set<List<Object>> seen = new LinkedHashSet<>();
				for (Map<String, Object> r : rows) {
					List<Object> key = new ArrayList<>();
					for (String n : names)
						key.add(r.get(n));
					seen.add(key);
				}
				rows = new ArrayList<>();
				for (List<Object> key : seen) {
					Map<String, Object> o = new LinkedHashMap<>();
					for (int k = 0; k < names.size(); k++)
						o.put(names.get(k), key.get(k));
					rows.add(o);
				}
				cols = names;
			} else if (op.equals("as")) {
				lets.put(rest, new Result(cols, rows));
			} else if (op.equals("join")) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)kind\\s*=\\s*(leftsemi|inner|innerunique|leftouter)\\b\\s*(.*)").matcher(rest);
				int on = m.matches() ? indexOfWord(m.group(2), "on") : -1;
				if (on < 0)
					throw new IllegalArgumentException("Unsupported join: " + s);
				String kind = m.group(1), right = m.group(2).substring(0, on).trim();
				Column key = new Column(m.group(2).substring(on + 2).trim());
				Result r = run(right.startsWith("(") && right.endsWith(")") ? right.substring(1, right.length() - 1) : right);
				// the right side's columns, those the left has already named NAME1
				Map<String, String> names = new LinkedHashMap<>();
				List<String> newCols = new ArrayList<>(cols);
				if (!kind.equals("leftsemi"))
					for (String c : r.columns) {
						names.put(c, newCols.contains(c) ? c + "1" : c);
						newCols.add(names.get(c));
					}
				Set<Object> keys = new HashSet<>();
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, Object> l : rows) {
					Object k = key.eval(l);
					if (kind.equals("innerunique") && !keys.add(k)) // one left row a key
						continue;
					boolean matched = false;
					for (Map<String, Object> x : r.rows) {
						if (k == null || !equal(k, key.eval(x)))
							continue;
						matched = true;
						if (kind.equals("leftsemi"))
							break;
						Map<String, Object> o = new LinkedHashMap<>(l);
						for (Map.Entry<String, String> n : names.entrySet())
							o.put(n.getValue(), x.get(n.getKey()));
						out.add(o);
					}
					if (kind.equals("leftsemi") && matched)
						out.add(l);
					else if (kind.equals("leftouter") && !matched) {
						Map<String, Object> o = new LinkedHashMap<>(l);
						for (String n : names.values())
							o.put(n, null);
						out.add(o);
					}
				}
				cols = newCols;
				rows = out;
			} else if (op.equals("project-away")) {
				List<String> away = new ArrayList<>();
				for (String c : split(rest, ','))
					away.add(c.trim());
				if (!cols.containsAll(away))
					throw new IllegalArgumentException("Failed to resolve column or scalar expression in project-away: " + rest);
				cols = new ArrayList<>(cols);
				cols.removeAll(away);
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, Object> r : rows) {
					Map<String, Object> o = new LinkedHashMap<>(r);
					o.keySet().removeAll(away);
					out.add(o);
				}
				rows = out;
			} else if (op.equals("mv-expand")) {
				// a bag: a row a property, as a bag of that property or, bagexpansion=array, as [key, value]
				boolean array = rest.startsWith("bagexpansion=array");
				String col = rest.replaceFirst("^bagexpansion=\\w+\\s+", "");
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, Object> r : rows) {
					Object v = new Column(col).eval(r);
					// An array is refused here. The service expands arrays too, one row an
					// element.
					if (!(v instanceof JsonObject))
						throw new IllegalArgumentException("Unsupported mv-expand of " + col);
					for (Map.Entry<String, JsonElement> e : ((JsonObject) v).entrySet()) {
						JsonElement x;
						if (array) {
							JsonArray a = new JsonArray();
							a.add(e.getKey());
							a.add(e.getValue());
							x = a;
						} else {
							JsonObject b = new JsonObject();
							b.add(e.getKey(), e.getValue());
							x = b;
						}
						Map<String, Object> o = new LinkedHashMap<>(r);
						o.put(col, x);
						out.add(o);
					}
				}
				rows = out;
			} else if (op.equals("evaluate") && rest.matches("bag_unpack\\s*\\(\\s*\\w+\\s*\\)")) {
				// the bag's properties become columns
				String col = rest.replaceAll("bag_unpack\\s*\\(\\s*(\\w+)\\s*\\)", "$1");
				List<String> newCols = new ArrayList<>(cols);
				newCols.remove(col);
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, Object> r : rows) {
					Map<String, Object> o = new LinkedHashMap<>(r);
					Object bag = o.remove(col);
					if (bag instanceof JsonObject)
						for (Map.Entry<String, JsonElement> e : ((JsonObject) bag).entrySet()) {
							o.put(e.getKey(), value(e.getValue()));
							if (!newCols.contains(e.getKey()))
								newCols.add(e.getKey());
						}
					out.add(o);
				}
				cols = newCols;
				rows = out;
			} else
				throw new IllegalArgumentException("Unsupported operator: " + op);
		}
		return new Result(cols, rows);
	}

	/** let NAME = scalar, tabular expression or (PARAM: type, ...) { body }. */
	private void let(String statement) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)let\\s+(\\w+)\\s*=\\s*(.*)").matcher(statement);
		if (!m.matches())
			throw new IllegalArgumentException("Unsupported statement: " + statement);
		String body = m.group(2).trim(), head = split(body, '|').get(0).trim();
		java.util.regex.Matcher f = java.util.regex.Pattern.compile("(?s)\\(([^)]*)\\)\\s*\\{(.*)\\}").matcher(body);
		if (f.matches()) {
			List<String> params = new ArrayList<>();
			for (String p : split(f.group(1), ','))
				params.add(p.split(":")[0].trim());
			lets.put(m.group(1), new Function(params, f.group(2).trim()));
		} else if (split(body, '|').size() > 1 || head.startsWith("datatable") || tables.has(head) || lets.get(head) instanceof Result)
			lets.put(m.group(1), run(body));
		else
			lets.put(m.group(1), scalar(body));
	}

	private Object scalar(String expression) {
		return new Parser(expression).parseAll().eval(new HashMap<>());
	}

	private void load(String table, String sourceCol, List<String> cols, List<Map<String, Object>> rows) {
		if (!tables.has(table))
			throw new IllegalArgumentException("Failed to resolve table or column expression named '" + table + "'");
		for (JsonElement e : tables.getAsJsonArray(table)) {
			Map<String, Object> r = new LinkedHashMap<>();
			if (sourceCol != null)
				r.put(sourceCol, table);
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				r.put(f.getKey(), value(f.getValue()));
				if (!cols.contains(f.getKey()))
					cols.add(f.getKey());
			}
			rows.add(r);
		}
	}

	private Object value(JsonElement e) {
		if (e == null || e.isJsonNull())
			return null;
		if (e.isJsonPrimitive()) {
			JsonPrimitive p = e.getAsJsonPrimitive();
			if (p.isNumber())
				return p.getAsDouble();
			if (p.isBoolean())
				return p.getAsBoolean();
			String s = p.getAsString();
			// "now" or "now-2m" in the data: that long before the query runs
			java.util.regex.Matcher rel = java.util.regex.Pattern.compile("now(?:-(\\d+(?:ms|s|m|h|d)))?").matcher(s);
			if (rel.matches())
				return now.minusMillis(rel.group(1) == null ? 0 : timespan(rel.group(1)));
			Instant t = instant(s);
			return t != null ? t : s;
		}
		return e;
	}

	private static Object aggregate(Call c, List<Map<String, Object>> rows) {
		if (c.fn.equals("count"))
			return (double) rows.size();
		Expr arg = c.args.get(0);
		if (c.fn.equals("dcount")) {
			Set<Object> s = new LinkedHashSet<>();
			for (Map<String, Object> r : rows)
				s.add(arg.eval(r));
			return (double) s.size();
		}
		Object best = null;
		double sum = 0;
		int n = 0;
		for (Map<String, Object> r : rows) {
			Object v = arg.eval(r);
			if (v == null)
				continue;
			n++;
			if (c.fn.equals("sum") || c.fn.equals("avg"))
				sum += num(v);
			else if (best == null || (c.fn.equals("max") ? compare(v, best) > 0 : compare(v, best) < 0))
				best = v;
		}
		switch (c.fn) {
		case "sum":
			return sum;
		case "avg":
			return n == 0 ? null : sum / n;
		case "max":
		case "min":
			return best;
		default:
			throw new IllegalArgumentException("Unsupported aggregate: " + c.fn);
		}
	}

	// ---- values

	static Instant instant(Object o) {
		if (o instanceof Instant)
			return (Instant) o;
		if (!(o instanceof String))
			return null;
		String s = ((String) o).trim();
		if (!s.matches("\\d{4}-\\d\\d-\\d\\d[T ]\\d\\d:\\d\\d(:\\d\\d(\\.\\d+)?)?Z?"))
			return null;
		s = s.replace(' ', 'T');
		if (s.endsWith("Z"))
			s = s.substring(0, s.length() - 1);
		if (s.length() == 16)
			s += ":00";
		return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
	}

	static double num(Object o) {
		if (o instanceof Double)
			return (Double) o;
		if (o instanceof Boolean)
			return (Boolean) o ? 1 : 0;
		return Double.parseDouble(String.valueOf(o).trim());
	}

	static String str(Object o) {
		if (o == null)
			return "";
		if (o instanceof Instant)
			return format((Instant) o);
		if (o instanceof Double)
			return ((Double) o) == Math.rint((Double) o) && !Double.isInfinite((Double) o) ? String.valueOf(((Double) o).longValue()) : o.toString();
		if (o instanceof JsonElement)
			return ((JsonElement) o).isJsonPrimitive() ? ((JsonElement) o).getAsString() : o.toString();
		return o.toString();
	}

	static String format(Instant t) {
		return DateTimeFormatter.ofPattern(t.getNano() == 0 ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(t);
	}

	static int compare(Object a, Object b) {
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		if (a instanceof Instant || b instanceof Instant) {
			Instant x = instant(a), y = instant(b);
			if (x != null && y != null)
				return x.compareTo(y);
		}
		if (a instanceof Double || b instanceof Double) {
			try {
				return Double.compare(num(a), num(b));
			} catch (NumberFormatException e) {
				// compared as text
			}
		}
		return str(a).compareTo(str(b));
	}

	static boolean equal(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		return compare(a, b) == 0;
	}

	/** The JSON a value is answered as: an object or array the data holds as itself, text as text. */
	static JsonElement json(Object o) {
		if (o == null)
			return JsonNull.INSTANCE;
		if (o instanceof Double) {
			double d = (Double) o;
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
		}
		if (o instanceof Boolean)
			return new JsonPrimitive((Boolean) o);
		if (o instanceof JsonElement)
			return (JsonElement) o;
		if (o instanceof List) {
			JsonArray a = new JsonArray();
			for (Object x : (List<?>) o)
				a.add(json(x));
			return new JsonPrimitive(a.toString());
		}
		return new JsonPrimitive(str(o));
	}

	/** A value as a property of a bag. */
	static JsonElement dynamic(Object o) {
		return o instanceof JsonElement ? (JsonElement) o : json(o);
	}

	/** The column type the service names for these values. */
	static String type(List<Map<String, Object>> rows, String col) {
		for (Map<String, Object> r : rows) {
			Object o = r.get(col);
			if (o == null)
				continue;
			if (o instanceof Instant)
				return "datetime";
			if (o instanceof Boolean)
				return "bool";
			if (o instanceof Double) {
				for (Map<String, Object> x : rows)
					if (x.get(col) instanceof Double && (Double) x.get(col) != Math.rint((Double) x.get(col)))
						return "real";
				return "long";
			}
			if (o instanceof JsonElement || o instanceof List)
				return "dynamic";
			return "string";
		}
		return "string";
	}

	// ---- text

	/** Splits at sep outside quotes, brackets and parentheses. */
	static List<String> split(String s, char sep) {
		List<String> out = new ArrayList<>();
		int depth = 0;
		char quote = 0;
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (quote != 0) {
				if (ch == quote)
					quote = 0;
			} else if (ch == '\'' || ch == '"')
				quote = ch;
			else if (ch == '(' || ch == '[' || ch == '{')
				depth++;
			else if (ch == ')' || ch == ']' || ch == '}')
				depth--;
			else if (ch == sep && depth == 0) {
				out.add(cur.toString());
				cur.setLength(0);
				continue;
			}
			cur.append(ch);
		}
		out.add(cur.toString());
		return out;
	}

	/** has: the text holds the term as a whole (case-insensitive), not inside a longer word. */
	static boolean hasTerm(String text, String term) {
		String t = text.toLowerCase(), x = term.toLowerCase();
		for (int i = t.indexOf(x); i >= 0 && !x.isEmpty(); i = t.indexOf(x, i + 1)) {
			int end = i + x.length();
			if ((i == 0 || !Character.isLetterOrDigit(t.charAt(i - 1)) || !Character.isLetterOrDigit(x.charAt(0)))
					&& (end == t.length() || !Character.isLetterOrDigit(t.charAt(end)) || !Character.isLetterOrDigit(x.charAt(x.length() - 1))))
				return true;
		}
		return false;
	}

	private static int indexOfWord(String s, String word) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + word + "\\b").matcher(s);
		int depth = 0, from = 0;
		while (m.find()) {
			String before = s.substring(0, m.start());
			depth = 0;
			for (char ch : before.toCharArray())
				depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
			if (depth == 0 && before.chars().filter(ch -> ch == '\'').count() % 2 == 0)
				return m.start();
			from = m.end();
		}
		return -1;
	}

	// ---- expressions

	interface Expr {
		Object eval(Map<String, Object> row);
	}

	static class Column implements Expr {
		final String name;

		Column(String name) {
			this.name = name;
		}

		public Object eval(Map<String, Object> row) {
			if (!row.containsKey(name))
				throw new IllegalArgumentException("Failed to resolve scalar expression named '" + name + "'");
			return row.get(name);
		}
	}

	static class Call implements Expr {
		final String fn;
		final List<Expr> args;

		Call(String fn, List<Expr> args) {
			this.fn = fn;
			this.args = args;
		}

		public Object eval(Map<String, Object> row) {
			switch (fn) {
			case "ago":
				// ago() and now() read the clock again at each call, so rows of one query can see
				// different times. The service fixes now() once for the whole query, as the now
				// field here does for the data.
				return Instant.now().minusMillis(timespan(String.valueOf(args.get(0).eval(row))));
			case "now": {
				// now(-365d): that long before (or after) the query runs
				String offset = args.isEmpty() ? "0s" : str(args.get(0).eval(row));
				return offset.startsWith("-") ? Instant.now().minusMillis(timespan(offset.substring(1))) : Instant.now().plusMillis(timespan(offset));
			}
			case "datetime":
			case "todatetime":
				return instant(args.get(0).eval(row));
			case "split": {
				Object v = args.get(0).eval(row);
				return v == null ? new ArrayList<>() : new ArrayList<Object>(Arrays.asList(str(v).split(java.util.regex.Pattern.quote(str(args.get(1).eval(row))), -1)));
			}
			case "tostring":
				return str(args.get(0).eval(row));
			case "toreal":
			case "todouble":
			case "tolong":
			case "toint": {
				Object v = args.get(0).eval(row);
				try {
					double d = num(v);
					return fn.startsWith("tor") || fn.startsWith("tod") ? d : (double) (long) d;
				} catch (Exception e) {
					return null;
				}
			}
			case "tolower":
				return str(args.get(0).eval(row)).toLowerCase();
			case "toupper":
				return str(args.get(0).eval(row)).toUpperCase();
			case "isempty":
				return str(args.get(0).eval(row)).isEmpty();
			case "isnotempty":
				return !str(args.get(0).eval(row)).isEmpty();
			case "not":
				return !Boolean.TRUE.equals(args.get(0).eval(row));
			case "isnotnull":
				return args.get(0).eval(row) != null;
			case "isnull":
				return args.get(0).eval(row) == null;
			case "array_length": {
				Object v = args.get(0).eval(row);
				return v instanceof JsonArray ? (Object) (double) ((JsonArray) v).size() : v instanceof List ? (Object) (double) ((List<?>) v).size() : null;
			}
			case "strcat": {
				StringBuilder sb = new StringBuilder();
				for (Expr a : args)
					sb.append(str(a.eval(row)));
				return sb.toString();
			}
			case "iif":
				return Boolean.TRUE.equals(args.get(0).eval(row)) ? args.get(1).eval(row) : args.get(2).eval(row);
			case "case": {
				int k = 0;
				for (; k + 1 < args.size(); k += 2)
					if (Boolean.TRUE.equals(args.get(k).eval(row)))
						return args.get(k + 1).eval(row);
				return args.get(k).eval(row);
			}
			case "coalesce":
				for (Expr a : args) {
					Object v = a.eval(row);
					if (v != null)
						return v;
				}
				return null;
			case "datetime_diff": {
				String period = str(args.get(0).eval(row)).toLowerCase();
				// Only millisecond and second are taken as periods in this stub. The service also
				// accepts minute, hour, day, week, month, quarter, year, microsecond and
				// nanosecond.
				long unit = period.equals("millisecond") ? 1 : period.equals("second") ? 1000 : 0;
				if (unit == 0)
					throw new IllegalArgumentException("Unsupported period: " + period);
				Instant a = instant(args.get(1).eval(row)), b = instant(args.get(2).eval(row));
				return a == null || b == null ? null : (double) (Math.floorDiv(a.toEpochMilli(), unit) - Math.floorDiv(b.toEpochMilli(), unit));
			}
			case "trim_start":
				return str(args.get(1).eval(row)).replaceFirst("^(?:" + str(args.get(0).eval(row)) + ")", "");
			case "trim_end":
				return str(args.get(1).eval(row)).replaceFirst("(?:" + str(args.get(0).eval(row)) + ")$", "");
			case "pack": {
				JsonObject o = new JsonObject();
				for (int k = 0; k + 1 < args.size(); k += 2)
					o.add(str(args.get(k).eval(row)), dynamic(args.get(k + 1).eval(row)));
				return o;
			}
			case "pack_all": {
				JsonObject o = new JsonObject();
				for (Map.Entry<String, Object> e : row.entrySet())
					o.add(e.getKey(), dynamic(e.getValue()));
				return o;
			}
			case "bag_keys": {
				Object v = args.get(0).eval(row);
				return v instanceof JsonObject ? new ArrayList<Object>(((JsonObject) v).keySet()) : null;
			}
			case "bag_remove_keys": {
				Object v = args.get(0).eval(row), keys = args.get(1).eval(row);
				if (!(v instanceof JsonObject))
					return null;
				JsonObject o = ((JsonObject) v).deepCopy();
				for (JsonElement k : (JsonArray) keys)
					o.remove(k.getAsString());
				return o;
			}
			case "dynamic":
				return com.google.gson.JsonParser.parseString(str(args.get(0).eval(row)));
			default:
				throw new IllegalArgumentException("Unsupported function: " + fn);
			}
		}
	}

	static long timespan(String s) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+(?:\\.\\d+)?)(ms|s|m|h|d)").matcher(s.trim());
		if (!m.matches())
			throw new IllegalArgumentException("Bad timespan: " + s);
		double n = Double.parseDouble(m.group(1));
		long unit = m.group(2).equals("ms") ? 1 : m.group(2).equals("s") ? 1000 : m.group(2).equals("m") ? 60000 : m.group(2).equals("h") ? 3600000 : 86400000;
		return (long) (n * unit);
	}

	class Parser {
		final List<String> toks = new ArrayList<>();
		int pos = 0;

		Parser(String s) {
			int i = 0;
			while (i < s.length()) {
				char ch = s.charAt(i);
				if (Character.isWhitespace(ch)) {
					i++;
				} else if (ch == '\'' || ch == '"') {
					// Backslash escapes are not read: the literal ends at the next quote of the
					// same kind. The service reads \' and \\ inside a literal as escapes.
					int j = s.indexOf(ch, i + 1);
					toks.add("'" + s.substring(i + 1, j));
					i = j + 1;
				} else if (ch == '[' && i + 1 < s.length() && (s.charAt(i + 1) == '\'' || s.charAt(i + 1) == '"')) {
					int j = s.indexOf(s.charAt(i + 1), i + 2);
					toks.add("`" + s.substring(i + 2, j));
					i = s.indexOf(']', j) + 1;
				} else if (Character.isDigit(ch)) {
					int j = i;
					while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '.'))
						j++;
					toks.add("#" + s.substring(i, j));
					i = j;
				} else if (Character.isLetter(ch) || ch == '_') {
					int j = i;
					while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'))
						j++;
					String word = s.substring(i, j);
					// datetime(2021-01-01T00:00:00Z), dynamic([...]): the argument stands unquoted
					if ((word.equals("datetime") || word.equals("dynamic")) && j < s.length() && s.charAt(j) == '(') {
						int k = s.indexOf(')', j);
						toks.add(word);
						toks.add("(");
						toks.add("'" + s.substring(j + 1, k).trim());
						toks.add(")");
						i = k + 1;
						continue;
					}
					toks.add(word);
					i = j;
				} else {
					String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
					if (two.equals("==") || two.equals("!=") || two.equals(">=") || two.equals("<=") || two.equals("=~") || two.equals("!~")) {
						toks.add(two);
						i += 2;
					} else {
						toks.add(String.valueOf(ch));
						i++;
					}
				}
			}
		}

		String peek() {
			return pos < toks.size() ? toks.get(pos) : "";
		}

		String next() {
			return toks.get(pos++);
		}

		void expect(String t) {
			if (!next().equals(t))
				throw new IllegalArgumentException("Expected " + t);
		}

		/** NAME = ... at the start: returns NAME and moves past the '='. */
		String assignedName() {
			if (toks.size() > 1 && toks.get(1).equals("=") && (toks.get(0).startsWith("`") || Character.isLetter(toks.get(0).charAt(0)) || toks.get(0).charAt(0) == '_')) {
				pos = 2;
				String n = toks.get(0);
				return n.startsWith("`") ? n.substring(1) : n;
			}
			return null;
		}

		Expr parseAll() {
			Expr e = or();
			if (pos != toks.size())
				throw new IllegalArgumentException("Unexpected " + peek());
			return e;
		}

		Expr or() {
			Expr l = and();
			while (peek().equals("or")) {
				next();
				Expr a = l, b = and();
				l = r -> Boolean.TRUE.equals(a.eval(r)) || Boolean.TRUE.equals(b.eval(r));
			}
			return l;
		}

		Expr and() {
			Expr l = cmp();
			while (peek().equals("and")) {
				next();
				Expr a = l, b = cmp();
				l = r -> Boolean.TRUE.equals(a.eval(r)) && Boolean.TRUE.equals(b.eval(r));
			}
			return l;
		}

		Expr cmp() {
			Expr l = add();
			String op = peek();
			if (op.equals("!") && pos + 1 < toks.size() && (toks.get(pos + 1).equals("in") || toks.get(pos + 1).equals("has"))) {
				next();
				op = "!" + peek();
			}
			switch (op) {
			case "==": case "!=": case "<": case "<=": case ">": case ">=": case "=~": case "!~": case "contains": case "has": case "!has": case "startswith": case "endswith": {
				next();
				Expr r = add();
				String o = op;
				return row -> {
					Object a = l.eval(row), b = r.eval(row);
					switch (o) {
					case "==": return equal(a, b);
					case "!=": return !equal(a, b);
					case "<": return a != null && b != null && compare(a, b) < 0;
					case "<=": return a != null && b != null && compare(a, b) <= 0;
					case ">": return a != null && b != null && compare(a, b) > 0;
					case ">=": return a != null && b != null && compare(a, b) >= 0;
					case "=~": return str(a).equalsIgnoreCase(str(b));
					case "!~": return !str(a).equalsIgnoreCase(str(b));
					case "startswith": return str(a).toLowerCase().startsWith(str(b).toLowerCase());
					case "endswith": return str(a).toLowerCase().endsWith(str(b).toLowerCase());
					case "has": return hasTerm(str(a), str(b));
					case "!has": return !hasTerm(str(a), str(b));
					default: return str(a).toLowerCase().contains(str(b).toLowerCase());
					}
				};
			}
			case "in":
			case "!in": {
				next();
				expect("(");
				List<Expr> list = new ArrayList<>();
				while (!peek().equals(")")) {
					list.add(add());
					if (peek().equals(","))
						next();
				}
				next();
				boolean neg = op.equals("!in");
				return row -> {
					Object a = l.eval(row);
					for (Expr x : list)
						if (equal(a, x.eval(row)))
							return !neg;
					return neg;
				};
			}
			default:
			}
			return l;
		}

		Expr add() {
			Expr l = mul();
			while (peek().equals("+") || peek().equals("-")) {
				String op = next();
				Expr a = l, b = mul();
				l = r -> {
					Object x = a.eval(r), y = b.eval(r);
					if (x == null || y == null)
						return null;
					return op.equals("+") ? num(x) + num(y) : num(x) - num(y);
				};
			}
			return l;
		}

		Expr mul() {
			Expr l = postfix();
			while (peek().equals("*") || peek().equals("/")) {
				String op = next();
				Expr a = l, b = postfix();
				l = r -> {
					Object x = a.eval(r), y = b.eval(r);
					if (x == null || y == null)
						return null;
					// Every number is held as a double, so 7 / 2 gives 3.5 here. The service,
					// dividing two longs, gives 3.
					return op.equals("*") ? num(x) * num(y) : num(x) / num(y);
				};
			}
			return l;
		}

		Expr postfix() {
			Expr e = primary();
			while (peek().equals("[") || peek().equals(".")) {
				Expr base = e;
				if (next().equals("[")) {
					Expr idx = or();
					expect("]");
					e = r -> {
						Object v = base.eval(r), k = idx.eval(r);
						if (v instanceof JsonObject)
							return ((JsonObject) v).has(str(k)) ? value(((JsonObject) v).get(str(k))) : null;
						int i = (int) num(k);
						if (v instanceof List)
							return i < ((List<?>) v).size() ? ((List<?>) v).get(i) : null;
						if (v instanceof JsonArray)
							return i < ((JsonArray) v).size() ? value(((JsonArray) v).get(i)) : null;
						return null;
					};
				} else {
					String member = next();
					e = r -> {
						Object v = base.eval(r);
						return v instanceof JsonObject && ((JsonObject) v).has(member) ? value(((JsonObject) v).get(member)) : null;
					};
				}
			}
			return e;
		}

		Expr primary() {
			String t = next();
			if (t.equals("(")) {
				Expr e = or();
				expect(")");
				return e;
			}
			if (t.equals("-")) {
				Expr e = postfix();
				// a negative timespan (now(-365d)) stays a timespan
				return r -> e.eval(r) instanceof String && ((String) e.eval(r)).matches("\\d+(\\.\\d+)?(ms|s|m|h|d)") ? "-" + e.eval(r) : (Object) (-num(e.eval(r)));
			}
			if (t.startsWith("'")) {
				String s = t.substring(1);
				return r -> s;
			}
			if (t.startsWith("#")) {
				String n = t.substring(1);
				if (n.matches("\\d+(\\.\\d+)?(ms|s|m|h|d)")) // a timespan literal
					return r -> n;
				double d = Double.parseDouble(n);
				return r -> d;
			}
			if (t.startsWith("`"))
				return new Column(t.substring(1));
			if (t.equals("true") || t.equals("false")) {
				boolean b = t.equals("true");
				return r -> b;
			}
			if (peek().equals("(")) {
				next();
				List<Expr> args = new ArrayList<>();
				while (!peek().equals(")")) {
					args.add(or());
					if (peek().equals(","))
						next();
				}
				next();
				if (t.equals("prev"))
					return r -> previous == null ? null : args.get(0).eval(previous);
				if (lets.get(t) instanceof Function) {
					// a let-bound scalar function: its body over the row with the parameters added
					Function f = (Function) lets.get(t);
					Expr body = new Parser(f.body).parseAll();
					return r -> {
						Map<String, Object> m = new HashMap<>(r);
						for (int k = 0; k < f.params.size(); k++)
							m.put(f.params.get(k), args.get(k).eval(r));
						return body.eval(m);
					};
				}
				return new Call(t, args);
			}
			if (lets.containsKey(t) && !(lets.get(t) instanceof Result)) {
				Object v = lets.get(t);
				return r -> v;
			}
			return new Column(t);
		}
	}
}
