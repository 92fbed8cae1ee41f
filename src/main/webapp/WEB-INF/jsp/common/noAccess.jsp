<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>无权访问</title></head>
<body><h1>无权访问</h1><p>${message}</p></body></html>
