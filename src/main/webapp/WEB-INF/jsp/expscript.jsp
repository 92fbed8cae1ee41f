<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>脚本执行</title></head>
<body><h1>脚本执行</h1></body></html>
