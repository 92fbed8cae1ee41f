<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>扩展字段分类</title></head>
<body><h1>扩展字段分类</h1><p><a href="metadataCategory.do?method=metadataCategoryEdit">新建分类</a></p></body></html>
