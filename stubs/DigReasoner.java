/*
 * Stand-in for the external DIG reasoner: no DIG server is served by any registry here.
 * A DIG 1.1 server over HTTP on localhost that keeps one knowledge base per newKB and reasons
 * over what it is told: the subsumption closure of named concepts, instance types through it
 * (with role domains and ranges), the role hierarchy, and role fillers and related pairs through
 * sub-roles. It answers only the tells and asks that Jena's DIG reasoner sends for this program.
 * Start: java -cp target/stubs DigReasoner [port]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DigReasoner {

	/** The concept expressions <top/> and <bottom/>. */
	private static final String TOP = "<top/>";
	private static final String BOTTOM = "<bottom/>";

	/** What one knowledge base was told. */
	static class KB {
		Set<String> concepts = new LinkedHashSet<>(), roles = new LinkedHashSet<>(), individuals = new LinkedHashSet<>();
		Map<String, Set<String>> superConcepts = new HashMap<>(), superRoles = new HashMap<>(), types = new HashMap<>(),
				domains = new HashMap<>(), ranges = new HashMap<>();
		/** Told role assertions: subject, role, object. */
		List<String[]> related = new ArrayList<>();
	}

	private final Map<String, KB> kbs = new HashMap<>();
	private int kbCount = 0;

	public static void main(String[] args) throws Exception {
		// Without it every answer waits for the delayed TCP acknowledgement.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		DigReasoner reasoner = new DigReasoner();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String answer;
			try {
				answer = reasoner.handle(exchange.getRequestBody());
			} catch (Exception e) {
				answer = "<response>" + error(e.toString()) + "</response>";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	synchronized String handle(InputStream body) throws Exception {
		Element verb = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body).getDocumentElement();
		String uri = verb.getAttribute("uri");
		if (name(verb).equals("newKB")) {
			uri = "urn:dig:kb" + ++kbCount;
			kbs.put(uri, new KB());
			return "<response><kb uri=\"" + uri + "\"/></response>";
		}
		KB kb = kbs.get(uri);
		if (kb == null)
			return "<response>" + error("Unknown KB " + uri) + "</response>";
		switch (name(verb)) {
		case "releaseKB":
			kbs.remove(uri);
			return "<response><ok/></response>";
		case "tells":
			return "<response><ok>" + tell(kb, verb) + "</ok></response>";
		case "asks":
			return "<responses>" + ask(kb, verb) + "</responses>";
		default:
			return "<response>" + error("Unsupported verb " + name(verb)) + "</response>";
		}
	}

	/** Records the tells and returns a warning for each one that is not understood. */
	private String tell(KB kb, Element tells) {
		StringBuilder warnings = new StringBuilder();
		for (Element t : children(tells)) {
			List<Element> args = children(t);
			String told = t.getAttribute("name");
			switch (name(t)) {
			case "defconcept": kb.concepts.add(told); break;
			case "defrole": kb.roles.add(told); break;
			case "defindividual": kb.individuals.add(told); break;
			case "impliesc": told = addPair(kb.superConcepts, concept(args.get(0)), concept(args.get(1))); break;
			case "impliesr": told = addPair(kb.superRoles, named(args.get(0)), named(args.get(1))); break;
			case "domain": told = addPair(kb.domains, named(args.get(0)), concept(args.get(1))); break;
			case "range": told = addPair(kb.ranges, named(args.get(0)), concept(args.get(1))); break;
			case "instanceof": told = addPair(kb.types, named(args.get(0)), concept(args.get(1))); break;
			case "related":
				kb.related.add(new String[] { named(args.get(0)), named(args.get(1)), named(args.get(2)) });
				break;
			// attributes and their values play no part in the reasoning
			case "defattribute": case "rangestring": case "value": break;
			default: told = null;
			}
			if (told == null)
				warnings.append("<warning message=\"").append(escape("Ignored " + name(t))).append("\"/>");
		}
		return warnings.toString();
	}

	private String ask(KB kb, Element asks) {
		StringBuilder out = new StringBuilder();
		for (Element q : children(asks)) {
			String id = " id=\"" + escape(q.getAttribute("id")) + "\"";
			List<Element> args = children(q);
			switch (name(q)) {
			case "allConceptNames":
				out.append(set("conceptSet", id, "catom", kb.concepts, true)); break;
			case "allRoleNames":
				out.append(set("roleSet", id, "ratom", kb.roles, true)); break;
			case "allIndividuals":
				out.append(set("individualSet", id, "individual", kb.individuals, false)); break;
			case "children":
				Set<String> sub = directlyBelow(kb.superConcepts, kb.concepts, concept(args.get(0)));
				out.append(sub.isEmpty() ? "<conceptSet" + id + "><synonyms>" + BOTTOM + "</synonyms></conceptSet>"
						: set("conceptSet", id, "catom", sub, true));
				break;
			case "rchildren":
				out.append(set("roleSet", id, "ratom", directlyBelow(kb.superRoles, kb.roles, named(args.get(0))), true));
				break;
			case "instance":
				out.append(isInstance(kb, named(args.get(0)), concept(args.get(1))) ? "<true" : "<false").append(id + "/>");
				break;
			case "instances":
				Set<String> members = new LinkedHashSet<>();
				for (String i : kb.individuals)
					if (isInstance(kb, i, concept(args.get(0))))
						members.add(i);
				out.append(set("individualSet", id, "individual", members, false));
				break;
			case "roleFillers":
				Set<String> fillers = new LinkedHashSet<>();
				for (String[] r : kb.related)
					if (r[0].equals(named(args.get(0))) && above(kb.superRoles, r[1]).contains(named(args.get(1))))
						fillers.add(r[2]);
				out.append(set("individualSet", id, "individual", fillers, false));
				break;
			case "relatedIndividuals":
				out.append("<individualPairSet" + id + ">");
				for (String[] r : kb.related)
					if (above(kb.superRoles, r[1]).contains(named(args.get(0))))
						out.append("<individualPair><individual name=\"" + escape(r[0]) + "\"/><individual name=\""
								+ escape(r[2]) + "\"/></individualPair>");
				out.append("</individualPairSet>");
				break;
			default:
				out.append(error("Unsupported ask " + name(q)));
			}
		}
		return out.toString();
	}

	/** Whether the individual falls under the concept through its told types, domains and ranges. */
	private boolean isInstance(KB kb, String individual, String concept) {
		if (!kb.individuals.contains(individual) || concept == null)
			return false;
		Set<String> types = new LinkedHashSet<>(kb.types.getOrDefault(individual, Set.of()));
		for (String[] r : kb.related)
			for (String role : above(kb.superRoles, r[1])) {
				if (r[0].equals(individual))
					types.addAll(kb.domains.getOrDefault(role, Set.of()));
				if (r[2].equals(individual))
					types.addAll(kb.ranges.getOrDefault(role, Set.of()));
			}
		for (String type : types)
			if (below(kb.superConcepts, type, concept))
				return true;
		return concept.equals(TOP);
	}

	/** The names directly below the given one: below it, with no other name in between. */
	private static Set<String> directlyBelow(Map<String, Set<String>> supers, Set<String> names, String upper) {
		Set<String> result = new LinkedHashSet<>();
		if (upper == null)
			return result;
		outer:
		for (String name : names) {
			if (name.equals(upper) || !below(supers, name, upper))
				continue;
			for (String between : above(supers, name))
				if (!between.equals(name) && !between.equals(upper) && below(supers, between, upper))
					continue outer;
			result.add(name);
		}
		return result;
	}

	private static boolean below(Map<String, Set<String>> supers, String lower, String upper) {
		return upper.equals(TOP) || above(supers, lower).contains(upper);
	}

	/** The name itself and everything told above it, transitively. */
	private static Set<String> above(Map<String, Set<String>> supers, String name) {
		Set<String> result = new LinkedHashSet<>();
		Deque<String> todo = new ArrayDeque<>(List.of(name));
		while (!todo.isEmpty()) {
			String next = todo.pop();
			if (result.add(next))
				todo.addAll(supers.getOrDefault(next, Set.of()));
		}
		return result;
	}

	/** Adds the pair, and returns the key, or null when either side is not a name. */
	private static String addPair(Map<String, Set<String>> map, String key, String value) {
		if (key == null || value == null)
			return null;
		map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
		return key;
	}

	/** A named concept, top or bottom; null for a concept expression it does not reason with. */
	private static String concept(Element e) {
		switch (name(e)) {
		case "catom": return e.getAttribute("name");
		case "top": return TOP;
		case "bottom": return BOTTOM;
		default: return null;
		}
	}

	/** The name of a ratom or individual element; null for any other expression. */
	private static String named(Element e) {
		return name(e).equals("ratom") || name(e).equals("individual") ? e.getAttribute("name") : null;
	}

	private static String set(String element, String id, String atom, Set<String> names, boolean synonyms) {
		StringBuilder out = new StringBuilder("<" + element + id + ">");
		for (String n : names)
			out.append(synonyms ? "<synonyms>" : "").append("<" + atom + " name=\"" + escape(n) + "\"/>")
					.append(synonyms ? "</synonyms>" : "");
		return out.append("</" + element + ">").toString();
	}

	private static String error(String message) {
		return "<error code=\"100\" message=\"" + escape(message) + "\">" + escape(message) + "</error>";
	}

	/** Escapes markup, and writes every non-ASCII character as a character reference. */
	private static String escape(String s) {
		StringBuilder out = new StringBuilder();
		s.codePoints().forEach(c -> out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;"
				: c == '"' ? "&quot;" : c > 126 ? "&#" + c + ";" : String.valueOf((char) c)));
		return out.toString();
	}

	private static String name(Element e) {
		String tag = e.getTagName();
		return tag.substring(tag.indexOf(':') + 1);
	}

	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				result.add((Element) n);
		return result;
	}
}
