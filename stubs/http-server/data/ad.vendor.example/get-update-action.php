{"id":3,"url":"https://docs.example/news/tips","summary":"Remote control tips"}
