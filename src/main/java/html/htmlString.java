package html;

/**
 * HTML pieces of the result pages: the table and tab style, the tab buttons and their script,
 * and the script that draws the moment and shear diagrams of a line.
 */
public class htmlString {

	/**
	 * The style of the "zebra" tables and of the tabs; tab contents stay hidden until their tab
	 * is chosen.
	 */
	public static String styleHtml() {
		return "<style>\n"
			+ "table.zebra{border-collapse:collapse;margin:8px auto;font-size:14px;}\n"
			+ "table.zebra caption{font-weight:bold;padding:4px;}\n"
			+ "table.zebra th{background:#3c6e9f;color:#fff;padding:4px 8px;border:1px solid #2b5077;}\n"
			+ "table.zebra td{padding:3px 8px;border:1px solid #ccc;text-align:right;}\n"
			+ "table.zebra tbody tr:nth-child(odd){background:#fff;}\n"
			+ "table.zebra tbody tr:nth-child(even){background:#e8eef5;}\n"
			+ "div.tab{overflow:hidden;border:1px solid #ccc;background:#f1f1f1;}\n"
			+ "div.tab button{float:left;border:none;outline:none;cursor:pointer;padding:10px 14px;background:inherit;}\n"
			+ "div.tab button:hover{background:#ddd;}\n"
			+ "div.tab button.active{background:#ccc;}\n"
			+ "div.tabcontent{display:none;padding:6px 12px;border:1px solid #ccc;border-top:none;}\n"
			+ "</style>\n";
	}

	/**
	 * The row of tab buttons; button i shows the div whose id is ids[i] and reads labels[i].
	 */
	public static String tabHtmlDiv(String[] ids, String[] labels) {
		StringBuilder sb = new StringBuilder("<div class=\"tab\">\r\n");
		for (int i = 0; i < ids.length; i++) {
			sb.append("<button class=\"tablinks\" onclick=\"openTab(event, '").append(ids[i])
				.append("')\">").append(labels[i]).append("</button>\r\n");
		}
		return sb.append("</div>\r\n").toString();
	}

	/**
	 * openTab, which the tab buttons call, and the showing of the first tab when the page has
	 * loaded (beside any onLoad of the body).
	 */
	public static String tabScript() {
		return "<script>\n"
			+ "function openTab(evt, id) {\n"
			+ "  var i, c = document.getElementsByClassName(\"tabcontent\");\n"
			+ "  for (i = 0; i < c.length; i++) { c[i].style.display = \"none\"; }\n"
			+ "  var b = document.getElementsByClassName(\"tablinks\");\n"
			+ "  for (i = 0; i < b.length; i++) { b[i].className = b[i].className.replace(\" active\", \"\"); }\n"
			+ "  var d = document.getElementById(id);\n"
			+ "  if (d) { d.style.display = \"block\"; }\n"
			+ "  if (evt && evt.currentTarget) { evt.currentTarget.className += \" active\"; }\n"
			+ "}\n"
			+ "window.addEventListener(\"load\", function () {\n"
			+ "  var b = document.getElementsByClassName(\"tablinks\");\n"
			+ "  if (b.length > 0) { b[0].click(); }\n"
			+ "});\n"
			+ "</script>\n";
	}

	/**
	 * The script of a line's diagrams: the arrays moment, shear and xaxis (each a "var" statement,
	 * or empty when the line has no properties) with n + 1 values, and init(), which draws the
	 * moment on canvas1 and the shear on canvas2. Index 0 of ystep, maxy and miny is the moment's
	 * axis, index 1 the shear's. An axis without a usable step or range takes one from the values.
	 */
	public static String chartScript(String moment, String shear, String xaxis, int n,
			float[] ystep, float[] maxy, float[] miny) {
		return "<script>\n"
			+ moment + "\n" + shear + "\n" + xaxis + "\n"
			+ "function drawChart(id, title, v, x, n, step, hi, lo) {\n"
			+ "  var cv = document.getElementById(id);\n"
			+ "  if (!cv || !cv.getContext) { return; }\n"
			+ "  var ctx = cv.getContext(\"2d\"), w = cv.width, h = cv.height, i, y;\n"
			+ "  var left = 70, right = w - 20, top = 30, bottom = h - 40;\n"
			+ "  if (!(isFinite(hi) && isFinite(lo) && hi > lo)) {\n"
			+ "    hi = 0; lo = 0;\n"
			+ "    for (i = 0; i < v.length; i++) { if (v[i] > hi) { hi = v[i]; } if (v[i] < lo) { lo = v[i]; } }\n"
			+ "  }\n"
			+ "  if (!(hi > lo)) { hi += 1; lo -= 1; }\n"
			+ "  if (!(isFinite(step) && step > 0) || (hi - lo) / step > 40) { step = (hi - lo) / 10; }\n"
			+ "  function px(k) { return left + (right - left) * k / n; }\n"
			+ "  function py(val) { return bottom - (bottom - top) * (val - lo) / (hi - lo); }\n"
			+ "  ctx.clearRect(0, 0, w, h);\n"
			+ "  ctx.font = \"12px Verdana\";\n"
			+ "  ctx.fillStyle = \"#000\";\n"
			+ "  ctx.textAlign = \"center\";\n"
			+ "  ctx.fillText(title, w / 2, 16);\n"
			// grid lines and y labels
			+ "  ctx.strokeStyle = \"#ccc\";\n"
			+ "  ctx.lineWidth = 1;\n"
			+ "  ctx.textAlign = \"right\";\n"
			+ "  for (i = 0; lo + i * step <= hi + step / 2; i++) {\n"
			+ "    y = lo + i * step;\n"
			+ "    ctx.beginPath(); ctx.moveTo(left, py(y)); ctx.lineTo(right, py(y)); ctx.stroke();\n"
			+ "    ctx.fillText(+y.toFixed(2), left - 6, py(y) + 4);\n"
			+ "  }\n"
			// axes: the vertical one at the start, the horizontal one at zero
			+ "  var y0 = py(Math.min(Math.max(0, lo), hi));\n"
			+ "  ctx.strokeStyle = \"#000\";\n"
			+ "  ctx.beginPath(); ctx.moveTo(left, top); ctx.lineTo(left, bottom);\n"
			+ "  ctx.moveTo(left, y0); ctx.lineTo(right, y0); ctx.stroke();\n"
			+ "  ctx.textAlign = \"center\";\n"
			+ "  for (i = 0; i < x.length; i++) { ctx.fillText(x[i], px(i), bottom + 16); }\n"
			// the diagram, filled to the axis, with the value at each station
			+ "  if (v.length == 0) { return; }\n"
			+ "  ctx.beginPath(); ctx.moveTo(px(0), y0);\n"
			+ "  for (i = 0; i < v.length; i++) { ctx.lineTo(px(i), py(v[i])); }\n"
			+ "  ctx.lineTo(px(v.length - 1), y0); ctx.closePath();\n"
			+ "  ctx.fillStyle = \"rgba(60,110,160,0.3)\"; ctx.fill();\n"
			+ "  ctx.strokeStyle = \"#3c6e9f\"; ctx.lineWidth = 2;\n"
			+ "  ctx.beginPath();\n"
			+ "  for (i = 0; i < v.length; i++) { if (i == 0) { ctx.moveTo(px(i), py(v[i])); } else { ctx.lineTo(px(i), py(v[i])); } }\n"
			+ "  ctx.stroke();\n"
			+ "  ctx.fillStyle = \"#a00\";\n"
			+ "  for (i = 0; i < v.length; i++) { ctx.fillText(+v[i].toFixed(2), px(i), py(v[i]) + (v[i] < 0 ? 14 : -6)); }\n"
			+ "}\n"
			+ "function init() {\n"
			+ "  var m = (typeof Moment != \"undefined\") ? Moment : [];\n"
			+ "  var s = (typeof Shear != \"undefined\") ? Shear : [];\n"
			+ "  var x = (typeof xAxis != \"undefined\") ? xAxis : [];\n"
			+ "  drawChart(\"canvas1\", \"Moment\", m, x, " + n + ", " + ystep[0] + ", " + maxy[0] + ", " + miny[0] + ");\n"
			+ "  drawChart(\"canvas2\", \"Shear\", s, x, " + n + ", " + ystep[1] + ", " + maxy[1] + ", " + miny[1] + ");\n"
			+ "}\n"
			+ "</script>\n";
	}
}
