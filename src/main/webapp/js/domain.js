// 把表单字段作为JSON域（参数名domain）提交到url，显示返回的true/false
function postDomain(form, url, domain) {
	var data = {};
	for (var i = 0; i < form.elements.length; i++) {
		var e = form.elements[i];
		if (e.name && e.value !== "") {
			data[e.name] = e.value;
		}
	}
	var xhr = new XMLHttpRequest();
	xhr.open("POST", url);
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	xhr.onload = function() {
		document.getElementById("domainResult").textContent = xhr.responseText;
	};
	xhr.send(domain + "=" + encodeURIComponent(JSON.stringify(data)));
	return false;
}
