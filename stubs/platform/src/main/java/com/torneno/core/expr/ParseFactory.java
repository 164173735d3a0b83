// Stand-in for the host platform's expression parser: checks bracket/quote balance and finds record references.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Reference syntax of this stand-in (everything else in the text is opaque expression code):
 * <ul>
 *   <li>record field reference: {@code record![<baseRecordTypeUuid>/<rel1>/.../<relN>/<fieldUuid>]}
 *   (no relationship: {@code record![<baseRecordTypeUuid>/<fieldUuid>]});</li>
 *   <li>record type reference: {@code record![<recordTypeUuid>]}.</li>
 * </ul>
 * Segments are trimmed and must be non-empty. Text inside double quotes ({@code ""} escapes a quote) is a literal and
 * is not searched. Example: {@code if(isnull(record![RT-CASE/F-STATUS]), "none", upper(record![RT-CASE/R-EV/F-ACT]))}.
 * Null/blank text, unbalanced (), [] or {}, an unterminated string, or a malformed reference → ScriptException.
 */
public final class ParseFactory {
  private static final String PREFIX = "record!";

  private ParseFactory() {
  }

  public static Parse create(String expression) throws ScriptException {
    if (expression == null || expression.isBlank()) {
      throw new ScriptException("Empty expression");
    }
    List<List<String>> references = new ArrayList<>();
    Deque<Character> open = new ArrayDeque<>();
    int i = 0;
    while (i < expression.length()) {
      char c = expression.charAt(i);
      if (c == '"') {
        i = skipString(expression, i);
        continue;
      }
      if (expression.startsWith(PREFIX, i) && (i == 0 || !isIdentifierChar(expression.charAt(i - 1)))) {
        i = readReference(expression, i + PREFIX.length(), references);
        continue;
      }
      if (c == '(' || c == '[' || c == '{') {
        open.push(c);
      } else if (c == ')' || c == ']' || c == '}') {
        char expected = c == ')' ? '(' : c == ']' ? '[' : '{';
        if (open.isEmpty() || open.pop() != expected) {
          throw new ScriptException("Unbalanced '" + c + "' at position " + i);
        }
      }
      i++;
    }
    if (!open.isEmpty()) {
      throw new ScriptException("Unclosed '" + open.peek() + "'");
    }
    return new Parse(new Tree(expression, references));
  }

  private static boolean isIdentifierChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '!';
  }

  private static int skipString(String text, int start) throws ScriptException {
    int i = start + 1;
    while (i < text.length()) {
      if (text.charAt(i) == '"') {
        if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
          i += 2;
          continue;
        }
        return i + 1;
      }
      i++;
    }
    throw new ScriptException("Unterminated string at position " + start);
  }

  private static int readReference(String text, int start, List<List<String>> references) throws ScriptException {
    int end = text.indexOf(']', start);
    if (start >= text.length() || text.charAt(start) != '[' || end < 0) {
      throw new ScriptException("Malformed record reference at position " + (start - PREFIX.length()));
    }
    List<String> segments = new ArrayList<>(Arrays.asList(text.substring(start + 1, end).split("/", -1)));
    for (int k = 0; k < segments.size(); k++) {
      String segment = segments.get(k).trim();
      if (segment.isEmpty() || segment.indexOf('"') >= 0 || segment.indexOf('[') >= 0) {
        throw new ScriptException("Malformed record reference at position " + (start - PREFIX.length()));
      }
      segments.set(k, segment);
    }
    references.add(segments);
    return end + 1;
  }

  /** Result of parsing one expression. */
  public static final class Parse {
    private final Tree tree;

    Parse(Tree tree) {
      this.tree = tree;
    }

    public Tree getParseTree() {
      return tree;
    }
  }
}
