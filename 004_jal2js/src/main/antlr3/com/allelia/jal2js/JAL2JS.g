grammar JAL2JS;

/*
 * JAL to JavaScript. The char streams hand the lexer upper-cased look-ahead (token text keeps the
 * source case) and have already joined lines continued with '&'. A JAL statement call
 * Name( arg, ... ) is looked up in the template group as st_NAME (st_NAME_OUTPUT when the first
 * argument is the built-in output); a user statement (BEGIN [type] name( type arg, ... ) ... END name)
 * becomes a JavaScript function. Labels turn their block into a switch inside a loop, so GoTo and
 * OnErrorGoTo can jump to them.
 */
options {
	output=template;
}

@header {
package com.allelia.jal2js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
}

@lexer::header {
package com.allelia.jal2js;
}

@lexer::members {
	public void reportError(RecognitionException e) {
		throw new IllegalArgumentException(getErrorHeader(e) + " " + getErrorMessage(e, getTokenNames()), e);
	}
}

@members {
	private List warnings = new ArrayList();
	private List<StringTemplate> functions = new ArrayList<StringTemplate>();
	private Statements<Statement> main = new Statements<Statement>();
	private Statements<Statement> cur = main;
	private Map<String, Integer> labelLevel = new HashMap<String, Integer>();
	/** GoTo and OnErrorGoTo targets: { label, level of the block, line } */
	private List<Object[]> jumps = new ArrayList<Object[]>();
	/** user statements of the script: upper-case name -> { parameter count, 1 when typed } */
	private Map<String, int[]> userStatements = new HashMap<String, int[]>();
	/** error handling in force for the statements of the current block */
	private String errorLabel;
	private boolean errorGoTo, errorResumeNext, errorStop;
	/** the statement being read holds a job macro, which the runner puts in before the script runs */
	private boolean macros;
	/** the statement being read uses a GLOBAL.name variable */
	private boolean globalVar;

	public void reportError(RecognitionException e) {
		throw new IllegalArgumentException(getErrorHeader(e) + " " + getErrorMessage(e, getTokenNames()), e);
	}

	private void fail(Token t, String msg) {
		throw new IllegalArgumentException("line " + t.getLine() + ":" + t.getCharPositionInLine() + " " + msg);
	}

	/** Finds the user statements first, so they can be called before they are written. */
	private void scanUserStatements() {
		((CommonTokenStream) input).fill();
		List tokens = ((CommonTokenStream) input).getTokens();
		for (int i = 0; i < tokens.size(); i++) {
			if (((Token) tokens.get(i)).getType() != BEGIN) continue;
			int j = i + 1;
			boolean typed = j + 1 < tokens.size() && ((Token) tokens.get(j + 1)).getType() == ID;
			String name = ((Token) tokens.get(typed ? j + 1 : j)).getText().toUpperCase();
			int params = 0;
			for (j = typed ? j + 2 : j + 1; j < tokens.size() && ((Token) tokens.get(j)).getType() != RPAREN; j++) {
				if (((Token) tokens.get(j)).getType() == ID) params++;
			}
			userStatements.put(name, new int[] { params / 2, typed ? 1 : 0 });
		}
	}

	private void add(StringTemplate line, boolean withErrorHandling) {
		Statement s = withErrorHandling
			? new Statement(line, errorLabel, errorGoTo, errorResumeNext, errorStop)
			: new Statement(line);
		s.setLabelLevel(labelLevel);
		s.setMacros(macros);
		s.setGlobalVar(globalVar);
		cur.add(s);
	}

	private void declare(Token t, String name, String type) {
		String init = null;
		String tp = type.toUpperCase();
		if (tp.equals("NUMBER")) init = "0";
		else if (tp.equals("STRING")) init = "\"\"";
		else if (tp.equals("BOOLEAN")) init = "false";
		else if (tp.equals("DATE") || tp.equals("TIME") || tp.equals("DATETIME")) init = "null";
		else fail(t, "unknown type " + type);
		cur.checkVariables();
		if (cur.getVariablesCheck().add(name.toUpperCase())) {
			cur.getVariables().add(name + " = " + init);
		} else {
			warnings.add("line " + t.getLine() + ": " + name + " is declared twice");
		}
	}

	/** Sets the indent of each statement once the block is known to be wrapped or not. */
	private Statements<Statement> close(Statements<Statement> b) {
		for (Statement s : b) {
			s.setTabs("label".equals(s.getLine().getName()) ? b.getTabs() + "    " : b.getTabsw());
		}
		return b;
	}

	private StringTemplate call(Token t, List<String> args, List<String> texts) {
		String name = t.getText();
		String key = name.toUpperCase();
		int n = args.size();
		if (key.equals("DIM")) {
			if (n != 2) fail(t, "Dim takes a variable and a type");
			declare(t, texts.get(0), texts.get(1));
			return null;
		}
		if (key.equals("GOTO") || key.equals("ONERRORGOTO")) {
			if (n != 1) fail(t, name + " takes a label");
			String label = texts.get(0).toUpperCase();
			jumps.add(new Object[] { label, Integer.valueOf(cur.getLevel()), Integer.valueOf(t.getLine()) });
			if (key.equals("ONERRORGOTO")) {
				errorLabel = label;
				errorGoTo = true;
				errorResumeNext = errorStop = false;
				return null;
			}
			return templateLib.getInstanceOf("goto", new STAttrMap().put("label", label));
		}
		if (key.equals("ONERRORRESUMENEXT") || key.equals("ONERRORSTOP")) {
			errorLabel = null;
			errorGoTo = false;
			errorResumeNext = key.equals("ONERRORRESUMENEXT");
			errorStop = !errorResumeNext;
			return null;
		}
		int[] user = userStatements.get(key);
		if (user != null) {
			if (n == user[0] + 1 && user[1] == 1) {
				return templateLib.getInstanceOf("userCall", new STAttrMap().put("name", name)
					.put("args", args.subList(0, n - 1)).put("result", args.get(n - 1)));
			}
			if (n != user[0]) fail(t, name + " takes " + user[0] + " arguments");
			return templateLib.getInstanceOf("userCall", new STAttrMap().put("name", name).put("args", args));
		}
		String tn = "st_" + key;
		if (n > 0 && texts.get(0).equalsIgnoreCase("output") && templateLib.isDefined(tn + "_OUTPUT")) {
			tn = tn + "_OUTPUT";
		}
		if (!templateLib.isDefined(tn)) {
			warnings.add("line " + t.getLine() + ": " + name + " has no JavaScript counterpart");
			return templateLib.getInstanceOf("userCall", new STAttrMap().put("name", name).put("args", args));
		}
		StringTemplate st = templateLib.getInstanceOf(tn);
		int formal = st.getFormalArguments() == null ? 0 : st.getFormalArguments().size();
		if (formal != n) fail(t, name + " takes " + formal + " arguments");
		for (int i = 0; i < n; i++) {
			st.setAttribute("a" + (i + 1), args.get(i));
		}
		return st;
	}
}

program returns [List warnings]
@init {
	scanUserStatements();
}
	:	line* EOF
		{
			$warnings = warnings;
			// a jump works only within the block of its label
			for (Object[] j : jumps) {
				if (!j[1].equals(labelLevel.get(j[0]))) {
					throw new IllegalArgumentException("line " + j[2] + ": label " + j[0]
						+ (labelLevel.containsKey(j[0]) ? " is outside this block" : " is not defined"));
				}
			}
		}
		-> program(functions={functions}, main={close(main)})
	;

line
	:	NL
	|	c=COMMENT eol	{ add(templateLib.getInstanceOf("comment", new STAttrMap().put("text", $c.text)), false); }
	|	l=ID ':' (c=COMMENT)? eol
		{
			String label = $l.text.toUpperCase();
			if (labelLevel.put(label, cur.getLevel()) != null) fail($l, "label " + $l.text + " is defined twice");
			cur.setWrap(true);
			add(templateLib.getInstanceOf("label", new STAttrMap().put("name", label)), false);
		}
	|	s=statement (c=COMMENT)? eol
		{
			if ($s.st != null) add($s.st, !"goto".equals($s.st.getName()));
			if ($c != null) add(templateLib.getInstanceOf("comment", new STAttrMap().put("text", $c.text)), false);
		}
	|	userStatement
	;

eol	:	NL | EOF ;

statement
@init {
	List<String> args = new ArrayList<String>();
	List<String> texts = new ArrayList<String>();
	macros = globalVar = false;
}
	:	n=ID '(' (a=expr { args.add($a.js); texts.add($a.text); } (',' b=expr { args.add($b.js); texts.add($b.text); })*)? RPAREN
		{ $st = call($n, args, texts); }
	|	n=ID	{ $st = call($n, args, texts); }	// a statement without arguments may leave out the parentheses
	|	v=variable '=' e=expr
		-> {$v.global}? globalSet(name={$v.name}, value={$e.js})
		-> assign(name={$v.js}, value={$e.js})
	;

userStatement
@init {
	Statements<Statement> outer = cur;
	String[] outerErr = { errorLabel };
	boolean[] outerFlags = { errorGoTo, errorResumeNext, errorStop };
	List<String> params = new ArrayList<String>();
}
	:	BEGIN (t=ID)? n=ID '(' (ID p=ID { params.add($p.text); } (',' ID p=ID { params.add($p.text); })*)? RPAREN eol
		{
			cur = new Statements<Statement>();
			cur.setLevel(outer.getLevel() + 1);
			cur.checkVariables();
			for (String param : params) cur.getVariablesCheck().add(param.toUpperCase());
			if ($t != null) declare($t, $n.text, $t.text);
			errorLabel = null;
			errorGoTo = errorResumeNext = errorStop = false;
		}
		line*
		END e=ID eol
		{
			if (!$e.text.equalsIgnoreCase($n.text)) fail($e, "END " + $e.text + " closes " + $n.text);
			functions.add(templateLib.getInstanceOf("userStatement", new STAttrMap().put("name", $n.text)
				.put("params", params).put("b", close(cur)).put("result", $t == null ? null : $n.text)));
			cur = outer;
			errorLabel = outerErr[0];
			errorGoTo = outerFlags[0];
			errorResumeNext = outerFlags[1];
			errorStop = outerFlags[2];
		}
	;

expr returns [String js]
	:	a=term { $js = $a.js; } (o=('+'|'-') b=term { $js += " " + $o.text + " " + $b.js; })*
	;

term returns [String js]
	:	a=factor { $js = $a.js; } (o=('*'|'/') b=factor { $js += " " + $o.text + " " + $b.js; })*
	;

factor returns [String js]
	:	s=STRING	{ $js = $s.text; }
	|	n=NUMBER	{ $js = $n.text; }
	|	TRUE		{ $js = "true"; }
	|	FALSE		{ $js = "false"; }
	|	m=MACRO		{ $js = "\"" + $m.text + "\""; macros = true; }
	|	'-' f=factor	{ $js = "-" + $f.js; }
	|	'(' e=expr RPAREN	{ $js = "(" + $e.js + ")"; }
	|	v=variable	{ $js = $v.js; }
	;

variable returns [String js, String name, boolean global]
	:	g=ID '.' n=ID { $g.text.equalsIgnoreCase("GLOBAL") }?
		{ $global = globalVar = true; $name = $n.text; $js = "Globals.getValue(\"" + $n.text + "\")"; }
	|	n=ID { $name = $n.text; $js = $n.text; }
	;

BEGIN	:	'BEGIN' ;
END	:	'END' ;
TRUE	:	'TRUE' ;
FALSE	:	'FALSE' ;
RPAREN	:	')' ;
ID	:	('A'..'Z' | '_') ('A'..'Z' | '_' | '0'..'9')* ;
NUMBER	:	('0'..'9')+ ('.' ('0'..'9')+)? ;
STRING	:	'"' ('\\' ~('\n' | '\r') | ~('\\' | '"' | '\n' | '\r'))* '"' ;
MACRO	:	'@' ('A'..'Z' | '0'..'9')+ ('"' ~('"' | '\n' | '\r')* '"')? ;
COMMENT	:	'//' ~('\n' | '\r')* ;
NL	:	'\r'? '\n' ;
WS	:	(' ' | '\t')+ { skip(); } ;
