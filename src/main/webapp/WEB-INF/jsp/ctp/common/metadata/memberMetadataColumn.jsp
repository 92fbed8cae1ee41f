<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>编辑扩展字段</title></head>
<body><h1>编辑扩展字段</h1>
<form id="domainForm" onsubmit="return postDomain(this, 'metadata.do?method=createMetadataColumn', 'domain_metadata_column')">
<p>表 <input name="tableId" value="1"></p>
<p>名称 <input name="label"></p>
<p>类型 <select name="type"><option value="0">文本</option><option value="1">数字</option><option value="2">日期</option></select></p>
<p>排序 <input name="sort"></p>
<p><button type="submit">保存</button> <span id="domainResult"></span></p>
</form>
<script src="js/domain.js"></script></body></html>
