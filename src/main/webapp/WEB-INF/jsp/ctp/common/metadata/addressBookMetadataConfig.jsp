<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>通讯录扩展字段管理</title></head>
<body><h1>通讯录扩展字段管理</h1></body></html>
