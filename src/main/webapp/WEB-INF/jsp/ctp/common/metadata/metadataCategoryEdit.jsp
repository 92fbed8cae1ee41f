<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>编辑扩展字段分类</title></head>
<body><h1>编辑扩展字段分类</h1>
<form id="domainForm" onsubmit="return postDomain(this, 'metadataCategory.do?method=saveMetadataCategory', 'domain_metadata_category')">
<input type="hidden" name="id">
<p>名称 <input name="name"></p>
<p>模块 <input name="moduleType" value="14"></p>
<p><button type="submit">保存</button> <span id="domainResult"></span></p>
</form>
<script src="js/domain.js"></script></body></html>
