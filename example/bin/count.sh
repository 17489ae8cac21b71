# Counts the words of its first argument into the properties file its second argument names.
echo "words=$(echo "$1" | wc -w)" > "$2"
