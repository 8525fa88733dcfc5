/*
 * Stand-in for the database system's DL/I call interface that the type-2 driver reaches
 * in-process (schedule a PSB, then retrieve / ISRT / REPL / DLET against a PCB, commit and
 * roll back). It holds a tiny in-memory hierarchical database that a test or example defines:
 * PSB -> PCBs -> segment types with their fields, and segment occurrences as byte records.
 * Qualifications compare the stored field bytes (unsigned), as DL/I does for character data.
 */
package com.ibm.ims.dli.t2;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DLIStandIn {

	public static final String OK = "  ";
	public static final String NOT_FOUND = "GE";
	public static final String DUPLICATE = "II";
	/** The call is not one the PCB's processing option allows. */
	public static final String PROCOPT_REFUSES = "AM";

	private static final Charset EBCDIC = Charset.forName("CP1047");
	private static final Map<String, PSB> psbs = new HashMap<String, PSB>();

	/** Defines (or replaces) a PSB; the caller then adds PCBs, segments and records. */
	public static synchronized PSB define(String psbName) {
		PSB psb = new PSB(psbName);
		psbs.put(psbName.toUpperCase(), psb);
		return psb;
	}

	/** Schedules a PSB by name; null when no such PSB is defined. */
	public static synchronized PSB schedule(String psbName) {
		return psbName == null ? null : psbs.get(psbName.toUpperCase());
	}

	public static class FieldDef {
		public final String name;
		public final int offset;
		public final int length;
		/** CHAR (EBCDIC text) or INT (big-endian binary). */
		public final String type;
		public final boolean key;
		FieldDef(String name, int offset, int length, String type, boolean key) {
			this.name = name.toUpperCase(); this.offset = offset; this.length = length; this.type = type; this.key = key;
		}
	}

	public static class SegmentDef {
		public final String name;
		public final String parent;
		public final int length;
		public final List<FieldDef> fields = new ArrayList<FieldDef>();
		final PCB pcb;
		SegmentDef(PCB pcb, String name, String parent, int length) {
			this.pcb = pcb;
			this.name = name.toUpperCase(); this.parent = parent == null ? null : parent.toUpperCase(); this.length = length;
		}
		public SegmentDef field(String name, int offset, int length, String type, boolean key) {
			fields.add(new FieldDef(name, offset, length, type, key));
			return this;
		}
		public FieldDef getField(String name) {
			for (FieldDef f : fields) {
				if (f.name.equalsIgnoreCase(name)) return f;
			}
			return null;
		}
		public FieldDef getKey() {
			for (FieldDef f : fields) {
				if (f.key) return f;
			}
			return null;
		}
		/** Builds a record from values given in field order (String for CHAR, Number otherwise). */
		public byte[] record(Object... values) {
			byte[] data = new byte[length];
			for (int i = 0; i < values.length && i < fields.size(); i++) {
				FieldDef f = fields.get(i);
				if ("CHAR".equals(f.type)) {
					byte[] b = String.format("%-" + f.length + "s", values[i]).getBytes(EBCDIC);
					System.arraycopy(b, 0, data, f.offset, f.length);
				} else {
					long v = ((Number) values[i]).longValue();
					for (int j = f.length - 1; j >= 0; j--) {
						data[f.offset + j] = (byte) v;
						v >>= 8;
					}
				}
			}
			return data;
		}
	}

	/** A segment occurrence and its children. */
	public static class Node {
		public final SegmentDef def;
		public byte[] data;
		public final List<Node> children = new ArrayList<Node>();
		Node(SegmentDef def, byte[] data) { this.def = def; this.data = data; }
		Node copy() {
			Node n = new Node(def, data.clone());
			for (Node c : children) n.children.add(c.copy());
			return n;
		}
		/** Adds a child occurrence, keeping children in key sequence. */
		public Node add(String segName, byte[] data) {
			return insertChild(new Node(def.pcb.segment(segName), data));
		}
		Node insertChild(Node child) {
			int pos = children.size();
			FieldDef key = child.def.getKey();
			for (int i = 0; i < children.size() && key != null; i++) {
				Node c = children.get(i);
				if (c.def != child.def) continue;
				int cmp = compare(child.data, key.offset, c.data, key.offset, key.length);
				if (cmp == 0) return null;
				if (cmp < 0) { pos = i; break; }
			}
			children.add(pos, child);
			return child;
		}
	}

	public static class PCB {
		public final String name;
		public final String procopt;
		public final LinkedHashMap<String, SegmentDef> segments = new LinkedHashMap<String, SegmentDef>();
		Node root; // a dummy holding the root segment occurrences
		PCB(String name, String procopt) { this.name = name.toUpperCase(); this.procopt = procopt; }
		public SegmentDef segment(String name, String parent, int length) {
			SegmentDef s = new SegmentDef(this, name, parent, length);
			segments.put(s.name, s);
			return s;
		}
		public SegmentDef segment(String name) {
			return segments.get(name.toUpperCase());
		}
		/** Whether the processing option allows the call: G(et), I(nsert), R(eplace), D(elete) or A(ll). */
		boolean allows(char call) {
			return procopt.indexOf(call) >= 0 || procopt.indexOf('A') >= 0;
		}
		/** Adds a root segment occurrence. */
		public Node add(String segName, byte[] data) {
			return root.insertChild(new Node(segment(segName), data));
		}
	}

	public static class PSB {
		public final String name;
		public final LinkedHashMap<String, PCB> pcbs = new LinkedHashMap<String, PCB>();
		private Map<String, Node> snapshot; // state at the start of the unit of work
		PSB(String name) { this.name = name.toUpperCase(); }
		public PCB pcb(String name, String procopt) {
			PCB pcb = new PCB(name, procopt);
			pcb.root = new Node(new SegmentDef(pcb, "", null, 0), new byte[0]);
			pcbs.put(pcb.name, pcb);
			return pcb;
		}

		/** Returns every path (root first) down to the last SSA's segment that satisfies all SSAs. */
		public synchronized List<Node[]> retrieve(String pcbName, List<SSA> ssas) {
			List<Node[]> result = new ArrayList<Node[]>();
			walk(pcbs.get(pcbName.toUpperCase()).root, ssas, 0, new Node[ssas.size()], result);
			return result;
		}

		/** ISRT: inserts the record under the parent the SSAs locate; II when the key is taken, AM when the PCB may not insert. */
		public synchronized String insert(String pcbName, List<SSA> parentSsas, String segName, byte[] data) {
			PCB pcb = pcbs.get(pcbName.toUpperCase());
			if (!pcb.allows('I')) return PROCOPT_REFUSES;
			Node parent = pcb.root;
			if (!parentSsas.isEmpty()) {
				List<Node[]> parents = retrieve(pcbName, parentSsas);
				if (parents.isEmpty()) return NOT_FOUND;
				parent = parents.get(0)[parents.get(0).length - 1];
			}
			beginUnitOfWork();
			return parent.insertChild(new Node(pcb.segment(segName), data)) == null ? DUPLICATE : OK;
		}

		/** REPL: replaces the data of the segment the concatenated key locates. */
		public synchronized String replace(String pcbName, String segName, byte[] concatenatedKey, byte[] data) {
			if (!pcbs.get(pcbName.toUpperCase()).allows('R')) return PROCOPT_REFUSES;
			Node[] path = locate(pcbName, segName, concatenatedKey);
			if (path == null) return NOT_FOUND;
			beginUnitOfWork();
			path[path.length - 1].data = data;
			return OK;
		}

		/** DLET: deletes the segment the concatenated key locates, with its dependents. */
		public synchronized String delete(String pcbName, String segName, byte[] concatenatedKey) {
			if (!pcbs.get(pcbName.toUpperCase()).allows('D')) return PROCOPT_REFUSES;
			Node[] path = locate(pcbName, segName, concatenatedKey);
			if (path == null) return NOT_FOUND;
			beginUnitOfWork();
			Node parent = path.length == 1 ? pcbs.get(pcbName.toUpperCase()).root : path[path.length - 2];
			parent.children.remove(path[path.length - 1]);
			return OK;
		}

		public synchronized void commit() {
			snapshot = null;
		}

		public synchronized void rollback() {
			if (snapshot != null) {
				for (PCB pcb : pcbs.values()) pcb.root = snapshot.get(pcb.name);
				snapshot = null;
			}
		}

		private void beginUnitOfWork() {
			if (snapshot == null) {
				snapshot = new HashMap<String, Node>();
				for (PCB pcb : pcbs.values()) snapshot.put(pcb.name, pcb.root.copy());
			}
		}

		private Node[] locate(String pcbName, String segName, byte[] concatenatedKey) {
			PCB pcb = pcbs.get(pcbName.toUpperCase());
			List<SegmentDef> chain = new ArrayList<SegmentDef>();
			for (SegmentDef s = pcb.segment(segName); s != null; s = s.parent == null ? null : pcb.segment(s.parent)) chain.add(0, s);
			List<SSA> ssas = new ArrayList<SSA>();
			int pos = 0;
			for (SegmentDef s : chain) {
				FieldDef key = s.getKey();
				byte[] k = new byte[key.length];
				System.arraycopy(concatenatedKey, pos, k, 0, key.length);
				pos += key.length;
				ssas.add(new SSA(s.name).qualify(key.name, "EQ", k, false));
			}
			List<Node[]> found = retrieve(pcbName, ssas);
			return found.isEmpty() ? null : found.get(0);
		}
	}

	/** One segment search argument: segment name and qualifications joined by AND / OR. */
	public static class SSA {
		public final String segment;
		final List<Object[]> quals = new ArrayList<Object[]>();
		public SSA(String segment) { this.segment = segment.toUpperCase(); }
		/** op is EQ, NE, GT, GE, LT or LE; or=true joins the next qualification with OR. */
		public SSA qualify(String field, String op, byte[] value, boolean or) {
			quals.add(new Object[] { field.toUpperCase(), op, value, Boolean.valueOf(or) });
			return this;
		}
		boolean matches(Node n) {
			if (quals.isEmpty()) return true;
			// AND binds tighter than OR: evaluate groups of AND-ed terms, OR-ing the groups
			boolean any = false, group = true;
			for (int i = 0; i < quals.size(); i++) {
				Object[] q = quals.get(i);
				FieldDef f = n.def.getField((String) q[0]);
				byte[] v = (byte[]) q[2];
				int cmp = compare(n.data, f.offset, v, 0, Math.min(f.length, v.length));
				String op = (String) q[1];
				boolean t = op.equals("EQ") ? cmp == 0 : op.equals("NE") ? cmp != 0 : op.equals("GT") ? cmp > 0
						: op.equals("GE") ? cmp >= 0 : op.equals("LT") ? cmp < 0 : cmp <= 0;
				group = group && t;
				if (((Boolean) q[3]).booleanValue() || i == quals.size() - 1) {
					any = any || group;
					group = true;
				}
			}
			return any;
		}
	}

	static int compare(byte[] a, int aOff, byte[] b, int bOff, int len) {
		for (int i = 0; i < len; i++) {
			int d = (a[aOff + i] & 0xff) - (b[bOff + i] & 0xff);
			if (d != 0) return d;
		}
		return 0;
	}

	private static void walk(Node parent, List<SSA> ssas, int level, Node[] path, List<Node[]> result) {
		for (Node child : parent.children) {
			if (!child.def.name.equals(ssas.get(level).segment) || !ssas.get(level).matches(child)) continue;
			path[level] = child;
			if (level == ssas.size() - 1) {
				result.add(path.clone());
			} else {
				walk(child, ssas, level + 1, path, result);
			}
		}
	}

	/** The concatenated key of a path: the key field bytes of each segment, root first. */
	public static byte[] concatenatedKey(Node[] path) {
		ByteBuffer bb = ByteBuffer.allocate(256);
		for (Node n : path) {
			FieldDef key = n.def.getKey();
			if (key != null) bb.put(n.data, key.offset, key.length);
		}
		byte[] b = new byte[bb.position()];
		bb.flip();
		bb.get(b);
		return b;
	}
}
